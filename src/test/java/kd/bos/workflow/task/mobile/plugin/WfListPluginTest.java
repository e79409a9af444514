/*
 * Drives the mobile to-do list plugin in a host-built form: the opening client command, search and
 * paging, batch approval with its notification, opening the outer task through the sign-in entry,
 * and hiding a task by a client message. createTasks(word, 10) gives eleven ids, c0 to c9 and then
 * the outer task at index 10. The list is newest first, so page one holds outer, c9 ... c1 and
 * page two holds c0.
 */
package kd.bos.workflow.task.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.MobileSearch;
import kd.bos.mvc.form.FormView;
import kd.bos.workflow.task.TaskTestSupport;
import kd.bos.workflow.task.mobile.MobileTestSupport;

public class WfListPluginTest {

    @Test
    public void todoListShowsPagesSearchesApprovesOpensAndHidesTasks() {
        String word = "todo" + System.nanoTime();
        List<Long> t = MobileTestSupport.createTasks(word, 10);
        Long outer = t.get(10);
        WfListPlugin plugin = new WfListPlugin();
        FormView view = MobileTestSupport.open(plugin, "wf_mobilelist_mob", Collections.emptyMap());
        // The first client command sent on opening carries the cosmicSystemPostMessage method,
        // because an outer task model exists.
        assertEquals("cosmicSystemPostMessage", ((Map<?, ?>) view.getClientCommands().get(0)[1]).get("method"));

        view.<MobileSearch>getControl("mobilesearchap1").search(word);
        List<DynamicObject> rows = MobileTestSupport.rows(view);
        assertEquals(10, rows.size());
        assertEquals(outer + "", rows.get(0).getString("assignid"));
        assertEquals(word + " outer", rows.get(0).getString("subject"));
        assertEquals("tester", rows.get(0).getString("sender"));
        assertEquals(t.get(9) + "", rows.get(1).getString("assignid"));
        // In each row of page 2, value 0 is 10, the position of the eleventh task counted from
        // zero, and value 7 is its assign id, here c0's.
        List<List<Object>> page2 = MobileTestSupport.page2(view);
        assertEquals(1, page2.size());
        assertEquals(10, page2.get(0).get(0));
        assertEquals(t.get(0) + "", page2.get(0).get(7));

        // Rows 0 to 2 chosen: the outer task and the two newest common ones.
        CardEntry entry = view.getControl("entryentity");
        MobileTestSupport.click(view, "batchapprove");
        entry.cellClick(1);
        entry.cellClick(2);
        // The button text counts the chosen rows.
        assertEquals("一键同意(3)", view.getControlMetadata("chooseapprove").get("text").toString());
        MobileTestSupport.click(view, "chooseapprove");
        FormShowParameter notification = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("wf_notification", notification.getFormId());
        assertEquals(2, notification.getCustomParam("successCount"));
        assertEquals(1, notification.getCustomParam("failCount"));
        assertTrue(notification.getCustomParam("failReason").toString().contains("属于外部任务"));
        // outer is refused and c9 and c8 are agreed, so 9 rows remain: outer, c7, c6 ... and c7
        // moves to position 1.
        assertEquals(9, rows.size());
        assertEquals(t.get(7) + "", rows.get(1).getString("assignid"));
        assertEquals("Agree", TaskTestSupport.row("wf_task", t.get(9)).getString("auditnumber"));

        // Clicking the outer row opens the sign-in entry that createTasks registered for the outer
        // model; the task's own address is URL-encoded in the redirect parameter.
        entry.cellClick(0);
        String url = MobileTestSupport.lastUrl(view);
        assertTrue(url.startsWith(MobileTestSupport.SSO_ENTRY + "?appId=tm"));
        assertTrue(url.contains("redirect=https%3A%2F%2Fouter.test%2Ftask%3Fno%3Dtm"));
        assertTrue(url.contains("%26taskId%3D" + outer + "%26resourceId%3Dres-tm"));

        // The client message lists task ids to hide; the outer task gets display false and leaves
        // the list, leaving 8 rows with c7 first.
        plugin.customEvent(new CustomEventArgs(view, "callAppMethod", "cosmicSystemPostMessage", "{\"taskIds\":[\"" + outer + "\"]}"));
        assertFalse(TaskTestSupport.row("wf_task", outer).getBoolean("display"));
        assertEquals(8, rows.size());
        assertEquals(t.get(7) + "", rows.get(0).getString("assignid"));
    }
}
