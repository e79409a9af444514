/*
 * Drives the my-application list plugin: opening with a preset search, paging, a narrower search,
 * the filter form's callback by bill, and opening a bill. A second test opens the
 * finished-applications form and checks that only the ended application shows. createTasks answers
 * c0 ... c9 and then the outer task at index 10; the list shows the newest first.
 */
package kd.bos.workflow.task.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.MobileSearch;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.task.TaskTestSupport;
import kd.bos.workflow.task.mobile.MobileTestSupport;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class WfMyListPluginTest {

    @Test
    public void myApplicationsListPagesSearchesFiltersAndOpensTasks() {
        String word = "my" + System.nanoTime();
        List<Long> t = MobileTestSupport.createTasks(word, 10);
        WfMyListPlugin plugin = new WfMyListPlugin();
        // The searchValue custom parameter makes the list search as soon as it opens, so the rows
        // are filled without a search call.
        FormView view = MobileTestSupport.open(plugin, "wf_mobilemylist_mob", Collections.singletonMap("searchValue", word));
        List<DynamicObject> rows = MobileTestSupport.rows(view);
        assertEquals(10, rows.size());
        assertEquals(t.get(10) + "", rows.get(0).getString("applyid"));
        assertEquals(word + " outer", rows.get(0).getString("subject"));
        assertEquals("tester", rows.get(0).getString("sender"));
        // Page 2 holds the eleventh row, c0; its applyid is value 8 of the row.
        List<List<Object>> page2 = MobileTestSupport.page2(view);
        assertEquals(1, page2.size());
        assertEquals(t.get(0) + "", page2.get(0).get(8));

        // The subject word + " c" leaves out the outer task, so c9 is now first.
        view.<MobileSearch>getControl("mobilesearchap1").search(word + " c");
        assertEquals(t.get(9) + "", rows.get(0).getString("applyid"));

        MobileTestSupport.click(view, "showfilter");
        // The filter form is the first form shown, and it opens with pageKey "mydoing".
        FormShowParameter filter = view.getShownForms().get(0);
        assertEquals("wf_mobiletaskfilternew", filter.getFormId());
        assertEquals("mydoing", filter.getCustomParam("pageKey"));
        Map<String, Object> data = new HashMap<>();
        data.put("operation", "search");
        data.put("data", new HashMap<>(Collections.singletonMap("bill", "outer_bill")));
        // The callback is sent as the filter form would send it on close: operation "search" with
        // the chosen bill. With outer_bill no row is listed and the nolist panel shows.
        plugin.closedCallBack(new ClosedCallBackEvent(filter.getCloseCallBack(), data));
        assertEquals(0, rows.size());
        assertTrue(view.getVisible("nolist"));
        data.put("data", new HashMap<>(Collections.singletonMap("bill", "mob_bill")));
        // With mob_bill the ten common tasks are listed again, c9 first.
        plugin.closedCallBack(new ClosedCallBackEvent(filter.getCloseCallBack(), data));
        assertEquals(10, rows.size());
        // Clicking a common row opens its bill's mobile form with the task id as a custom
        // parameter.
        view.<CardEntry>getControl("entryentity").cellClick(0);
        FormShowParameter bill = view.getShownForms().get(1);
        assertEquals("mob_bill_mob", bill.getFormId());
        assertEquals(t.get(9) + "", bill.getCustomParam("taskId"));
    }

    @Test
    public void finishedApplicationsListShowsOnlyEndedApplications() {
        String word = "myover" + System.nanoTime();
        List<Long> t = MobileTestSupport.createTasks(word, 1);
        // Only c0 is completed; the outer task keeps running, so the ended list for this word
        // holds c0 alone.
        TaskRuntimeService.create().completeBizTask(TaskTestSupport.completeParam("Agree", t.get(0)));
        MessageBussinessPublishUtil.deliver();
        FormView view = MobileTestSupport.open(new WfMyListPlugin(), "wf_mobilemyoverlist_mob", Collections.singletonMap("searchValue", word));
        List<DynamicObject> rows = MobileTestSupport.rows(view);
        assertEquals(1, rows.size());
        assertEquals(t.get(0) + "", rows.get(0).getString("applyid"));
    }
}
