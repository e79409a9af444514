/*
 * Drives the handled-task list plugin over eleven completed tasks: search, two pages, the outer
 * task opened through the sign-in entry, a tip for a common task, and the filter form's page key.
 */
package kd.bos.workflow.task.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.list.MobileSearch;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.task.TaskTestSupport;
import kd.bos.workflow.task.mobile.MobileTestSupport;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class WfOverListPluginTest {

    @Test
    public void handledListPagesSearchesFiltersAndOpensTasks() {
        String word = "over" + System.nanoTime();
        List<Long> t = MobileTestSupport.createTasks(word, 10);
        // All eleven ids are completed in one call, the outer one included.
        TaskRuntimeService.create().completeBizTask(TaskTestSupport.completeParam("Agree", t.toArray(new Long[0])));
        MessageBussinessPublishUtil.deliver();
        FormView view = MobileTestSupport.open(new WfOverListPlugin(), "wf_moverlist_mob", Collections.emptyMap());

        view.<MobileSearch>getControl("mobilesearchap1").search(word);
        List<DynamicObject> rows = MobileTestSupport.rows(view);
        // Ten rows fill page one and the eleventh comes from page 2 at value 8. The order is not
        // checked, so the outer task's row is looked up with indexOf.
        assertEquals(10, rows.size());
        List<String> shown = new ArrayList<>();
        rows.forEach(row -> shown.add(row.getString("assignid")));
        shown.add((String) MobileTestSupport.page2(view).get(0).get(8));
        List<String> all = new ArrayList<>();
        t.forEach(id -> all.add(id + ""));
        assertTrue(shown.containsAll(all));
        int outer = shown.indexOf(t.get(10) + "");
        assertEquals(word + " outer", rows.get(outer).getString("fprodefname"));

        CardEntry entry = view.getControl("entryentity");
        // If the outer task sits on page 2, indexOf answers 10, and clicking that row would go
        // past the ten rows of page one.
        entry.cellClick(outer);
        String url = MobileTestSupport.lastUrl(view);
        assertTrue(url.startsWith(MobileTestSupport.SSO_ENTRY + "?appId=tm"));
        assertTrue(url.contains("taskId%3D" + t.get(10) + "%26resourceId%3Dres-tm"));
        // Clicking any other row, here a common task, gives a single tip instead of an opened URL.
        entry.cellClick(outer == 0 ? 1 : 0);
        assertEquals(1, view.getNotifications("tip").size());

        MobileTestSupport.click(view, "showfilter");
        // The filter form opens with pageKey "done" on this list.
        assertEquals("done", view.getShownForms().get(0).getCustomParam("pageKey"));
    }
}
