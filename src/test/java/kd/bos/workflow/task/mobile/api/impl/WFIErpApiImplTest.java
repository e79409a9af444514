/*
 * Checks the mobile API against tasks made by MobileTestSupport: counts, the to-do, done and
 * my-application lists, the filter choices, quick approval, and empty answers while workflow
 * cannot run. Each test puts System.nanoTime() into its subject word, so searches match only that
 * test's own tasks. createTasks answers ids oldest first with the outer task last, while the lists
 * answer newest first; for two commons the ids are [c0, c1, outer]. Counts are compared as
 * differences from a snapshot, because tasks of other tests count too.
 */
package kd.bos.workflow.task.mobile.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.task.TaskTestSupport;
import kd.bos.workflow.task.mobile.MobileTestSupport;
import kd.bos.workflow.task.mobile.api.model.ApproveResult;
import kd.bos.workflow.task.mobile.api.model.FilterObject;
import kd.bos.workflow.task.mobile.api.model.GetCountParam;
import kd.bos.workflow.task.mobile.api.model.GetListParam;
import kd.bos.workflow.task.mobile.api.model.ListItemObject;
import kd.bos.workflow.task.mobile.api.model.MyListItemObject;
import kd.bos.workflow.task.mobile.api.model.WfCountObject;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class WFIErpApiImplTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own api
     * object.
     */
    private final WFIErpApiImpl api = new WFIErpApiImpl();

    /**
     * Builds a list query for one page; pages count from 1, as pages 1 and 2 of size 2 are asked
     * for below, and the veid is always "ierp".
     */
    private static GetListParam search(String word, int pageNo, int pageSize) {
        GetListParam param = new GetListParam();
        param.setSearchValue(word);
        param.setPageNo(pageNo);
        param.setPageSize(pageSize);
        param.setVeid("ierp");
        return param;
    }

    /**
     * Keeps the list's order, so an equality check on the result checks the order too.
     */
    private static List<String> ids(List<? extends MyListItemObject> items) {
        return items.stream().map(MyListItemObject::getId).collect(Collectors.toList());
    }

    @Test
    public void countsAndListsFollowTheTasksThroughCompletion() {
        // Pending messages are delivered before the snapshot, so the counts read later differ from
        // it only by this test's work.
        MessageBussinessPublishUtil.deliver();
        WfCountObject before = api.getCount(new GetCountParam());
        String word = "api" + System.nanoTime();
        List<Long> t = MobileTestSupport.createTasks(word, 2);
        // With page size 2 and newest first, page 1 is [outer, c1] and page 2 is [c0].
        List<ListItemObject> page1 = api.getList(search(word, 1, 2)).getIlist();
        assertEquals(Arrays.asList(t.get(2) + "", t.get(1) + ""), ids(page1));
        assertEquals(Arrays.asList(t.get(0) + ""), ids(api.getList(search(word, 2, 2)).getIlist()));
        ListItemObject outer = page1.get(0);
        ListItemObject common = page1.get(1);
        assertEquals(word + " outer", outer.getSubject());
        assertEquals("1001", outer.getSenderId());
        assertEquals("participant", outer.getAssigntype());
        assertTrue(outer.isBizTask() && common.isBizTask());
        assertEquals("outerentitytask", outer.getCategory());
        assertEquals("commontask", common.getCategory());
        // The common task's bill mob_bill is answered with the form id mob_bill_mob.
        assertEquals("mob_bill_mob", common.getFormId());
        assertFalse(outer.getDate().isEmpty());

        // Completing c0 and delivering the messages should move the to-do count by +2 (c1 and
        // outer stay) and the done count by +1.
        TaskRuntimeService.create().completeBizTask(TaskTestSupport.completeParam("Agree", t.get(0)));
        MessageBussinessPublishUtil.deliver();
        WfCountObject after = api.getCount(new GetCountParam());
        assertEquals(before.getTodoCount() + 2, after.getTodoCount());
        assertEquals(before.getDoneCount() + 1, after.getDoneCount());
        assertEquals(before.getMyTodoCount() + 2, after.getMyTodoCount());
        assertEquals(before.getMyDoneCount() + 1, after.getMyDoneCount());
        // Searching word + " c" matches only the common subjects, and c0 is done, so only c1 is
        // left.
        assertEquals(Arrays.asList(t.get(1) + ""), ids(api.getList(search(word + " c", 1, 10)).getIlist()));
        // On the done list, proDefName holds the completed task's subject, here word + " c0".
        ListItemObject done = api.getOverList(search(word, 1, 10)).getIlist().get(0);
        assertEquals(t.get(0) + "", done.getId());
        assertEquals(word + " c0", done.getProDefName());
        // The my-application lists split the same three tasks: c1 and outer still running, c0
        // ended.
        assertEquals(Arrays.asList(t.get(2) + "", t.get(1) + ""), ids(api.getMyList(search(word, 1, 10)).getIlist()));
        assertEquals(Arrays.asList(t.get(0) + ""), ids(api.getMyOverList(search(word, 1, 10)).getIlist()));
    }

    @Test
    public void filterOffersTheUsersBillsAndOnTodoThePriorities() {
        // One common and one outer task make sure both mob_bill and outer_bill appear among the
        // user's bills.
        MobileTestSupport.createTasks("filter" + System.nanoTime(), 1);
        Map<String, Object> todo = new HashMap<>();
        todo.put(WFIErpApiImpl.GETFILTER_MAP_KEY, "todo");
        List<FilterObject> filters = api.getFilter(todo);
        assertEquals(WFIErpApiImpl.BILL_FILTER_ID, filters.get(0).getFilterId());
        List<String> bills = filters.get(0).getFilterValue().stream().map(m -> m.get("key")).collect(Collectors.toList());
        assertTrue(bills.containsAll(Arrays.asList("mob_bill", "outer_bill")));
        assertEquals("priority", filters.get(1).getFilterId());
        assertEquals("60", filters.get(1).getFilterValue().get(0).get("key"));
        todo.put(WFIErpApiImpl.GETFILTER_MAP_KEY, "mydone");
        // On "mydone", only one filter is offered.
        assertEquals(1, api.getFilter(todo).size());
    }

    @Test
    public void quickApproveAgreesBizTasksAndRefusesTheOuterOne() {
        String word = "qa" + System.nanoTime();
        List<Long> t = MobileTestSupport.createTasks(word, 2);
        Map<String, Object> immapping = new HashMap<>();
        // immapping is keyed by task id; each row carries isBizTask as a string, the category and
        // the subject as name, all taken from the to-do list.
        for (ListItemObject item : api.getList(search(word, 1, 10)).getIlist()) {
            JSONObject row = new JSONObject();
            row.put("isBizTask", String.valueOf(item.isBizTask()));
            row.put("category", item.getCategory());
            row.put("name", item.getSubject());
            immapping.put(item.getId(), row);
        }
        Map<String, Object> map = new HashMap<>();
        // assignIds is comma-joined and assigntype gives one entry for each id in the same order.
        map.put("assignIds", t.get(0) + "," + t.get(1) + "," + t.get(2));
        map.put("immapping", immapping);
        map.put("assigntype", "participant,participant,participant");

        ApproveResult result = api.quickApprove(map);

        // The two common tasks are agreed and the outer one is refused by name.
        assertEquals(2, result.getSuccessCount());
        assertEquals(1, result.getFailCount());
        assertTrue(result.getResult().contains("[" + word + " outer]属于外部任务，不能批量处理。"));
        MessageBussinessPublishUtil.deliver();
        // The agreed c0 shows in the history table with auditnumber Agree, while the refused outer
        // task is still in wf_task.
        assertEquals("Agree", TaskTestSupport.row("wf_hitaskinst", t.get(0)).getString("auditnumber"));
        assertNotNull(TaskTestSupport.row("wf_task", t.get(2)));
        // Approved again from a stale list: the engine's refusal is the reason given.
        ApproveResult again = api.quickApprove(map);
        // On the second call, all three fail: the two common tasks are already completed and the
        // outer one is refused again.
        assertEquals(3, again.getFailCount());
        assertTrue(again.getResult().contains("未通过校验"));
    }

    @Test
    public void nothingIsAnsweredWhenWorkflowCannotRun() {
        String word = "off" + System.nanoTime();
        MobileTestSupport.createTasks(word, 1);
        Map<String, Object> todo = new HashMap<>();
        todo.put(WFIErpApiImpl.GETFILTER_MAP_KEY, "todo");
        // The switch is global, so the finally block turns it back on even when an assertion
        // fails, and later tests still see workflow running.
        WfConfigurationUtil.setCanRunWorkflow(false);
        try {
            assertEquals(0, api.getCount(new GetCountParam()).getTodoCount());
            assertTrue(api.getList(search(word, 1, 10)).getIlist().isEmpty());
            assertTrue(api.getOverList(search(word, 1, 10)).getIlist().isEmpty());
            assertTrue(api.getMyList(search(word, 1, 10)).getIlist().isEmpty());
            assertTrue(api.getMyOverList(search(word, 1, 10)).getIlist().isEmpty());
            assertTrue(api.getFilter(todo).isEmpty());
        } finally {
            WfConfigurationUtil.setCanRunWorkflow(true);
        }
        // Once the switch is back, both of this test's tasks (c0 and outer) are listed again, so
        // the empty answers came from the switch and not from missing data.
        assertEquals(2, api.getList(search(word, 1, 10)).getIlist().size());
    }
}
