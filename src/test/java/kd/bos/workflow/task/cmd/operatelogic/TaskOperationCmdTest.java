/*
 * Exercises the batch operations of TaskRuntimeService on tasks made from one saved task model:
 * create, close, transfer, participant update, assign, circulate, suspend and activate, delegate,
 * hide and complete. setUp starts the test support and saves a "commontask" model, and each test
 * creates its tasks from that model's number. Each test runs one operation and then reads the
 * stored rows (wf_task, wf_hitaskinst, wf_identitylink, wf_circulaterelation, wf_taskhandlelog)
 * through the static helpers to check the outcome. Other tests cover refusals: a repeat transfer
 * by a former participant, tasks outside the model, a request already marked as running, and a
 * cached main-logic plugin that takes the place of the built-in suspend.
 */
package kd.bos.workflow.task.cmd.operatelogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityManager;
import kd.bos.workflow.engine.msg.MessageService;
import kd.bos.workflow.engine.msg.info.ParticipantInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskOperateResult;
import kd.bos.workflow.engine.task.operation.CirculateOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.engine.task.operation.SuspendOperationParam;
import kd.bos.workflow.engine.task.operation.TaskOperationInfo;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;
import kd.bos.workflow.engine.task.operation.UpdateParticipantParam;
import kd.bos.workflow.task.TaskTestSupport;
import kd.bos.workflow.task.cache.TaskModelCacheHelper;
import kd.bos.workflow.task.cmd.ITaskOperationPlugin;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class TaskOperationCmdTest {

    private final TaskRuntimeService service = TaskRuntimeService.create();

    /**
     * Number returned by saveModel; tests pass it to createTask and to TaskEntityInfo.setNumber so
     * that every task comes from the same model.
     */
    private String model;

    @Before
    public void setUp() {
        // The support is started before the model is saved, because saveModel and every later
        // query work against what start() set up.
        TaskTestSupport.start();
        model = TaskTestSupport.saveModel("commontask", null);
    }

    /**
     * Copies the ids into an ArrayList so that the operation parameters get a resizable list,
     * because the list from Arrays.asList alone is fixed-size.
     */
    private static List<Long> ids(Long... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    private static List<DynamicObject> links(Long taskId) {
        // Returns one row per identity link of the task, carrying the user, owner and delegate
        // ids.
        return QueryServiceHelper.query("wf_identitylink", "userid,ownerid,delegateid", new QFilter[] { new QFilter("taskid", "=", taskId) });
    }

    /**
     * Sorted ascending so assertions do not depend on query order; duplicates are kept, so a user
     * linked twice would show up twice in the result.
     */
    private static List<Long> userIds(Long taskId) {
        List<Long> userIds = new ArrayList<>();
        links(taskId).forEach(link -> userIds.add(link.getLong("userid")));
        Collections.sort(userIds);
        return userIds;
    }

    /**
     * Loads the entity through the default engine's TaskEntityManager, because assign and delegate
     * take a TaskEntity rather than ids.
     */
    private static TaskEntity task(Long taskId) {
        return ((TaskEntityManager) ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration()
            .getEntityManager(TaskEntityManager.class)).findById(taskId);
    }

    /**
     * The info carries only the model number and a source, with no business type. The created task
     * still gets the same participants, 1001 and 1002, that createTask gives in the other tests.
     */
    @Test
    public void createNeedsNoBusinessTypeFromTheCallerOrTheModel() {
        TaskEntityInfo info = new TaskEntityInfo();
        info.setNumber(model);
        info.setSource("outer");

        Long taskId = service.createBizTask(info).getId();
        assertEquals(Arrays.asList(1001L, 1002L), userIds(taskId));
    }

    /**
     * Closing two tasks as 1002 removes both from wf_task and keeps each in wf_hitaskinst with
     * delete reason "skipped" and 1002 as assignee.
     */
    @Test
    public void closeSkipsTheTasks() {
        Long first = TaskTestSupport.createTask(model);
        Long second = TaskTestSupport.createTask(model);
        DeleteOperationParam param = new DeleteOperationParam();
        param.setTaskIds(ids(first, second));
        param.setOperaterId(1002L);

        assertEquals(2, service.closeBizTask(param).getSucessCount());
        for (Long taskId : Arrays.asList(first, second)) {
            assertNull(TaskTestSupport.row("wf_task", taskId));
            assertEquals("skipped", TaskTestSupport.row("wf_hitaskinst", taskId).getString("deletereason"));
            assertEquals(1002L, (long) TaskTestSupport.row("wf_hitaskinst", taskId).getLong("assigneeid"));
        }
    }

    /**
     * The operator 1001 hands its share of both tasks to 2001, and 1002 keeps its share. To-dos
     * follow the change only once the queued jobs are delivered.
     */
    @Test
    public void transferPassesTheOperatorsPartAndToDoAndRefusesAnOutsider() {
        Long first = TaskTestSupport.createTask(model);
        Long second = TaskTestSupport.createTask(model);
        // The to-dos are given when their jobs run.
        MessageService messages = ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getMessageService();
        // Before delivery, no to-do exists even though the task is already created.
        assertTrue(messages.getToDoUserIds(first).isEmpty());
        MessageBussinessPublishUtil.deliver();
        assertEquals(Arrays.asList(1001L, 1002L), new ArrayList<>(messages.getToDoUserIds(first)));
        TransferOperationParam param = new TransferOperationParam();
        param.setTaskIds(ids(first, second));
        param.setOperaterId(1001L);
        param.setTransfererId(2001L);
        param.setTransferOpinion("please");

        // Each of the two tasks counts as one success. Sorting the links shows that 1001 is
        // replaced by 2001 next to 1002.
        assertEquals(2, service.transferBizTask(param).getSucessCount());
        assertEquals(Arrays.asList(1002L, 2001L), userIds(first));
        assertEquals(Arrays.asList(1002L, 2001L), userIds(second));
        assertEquals("please", QueryServiceHelper.query("wf_taskhandlelog", "opinion",
            new QFilter[] { new QFilter("taskid", "=", first) }).get(0).getString("opinion"));
        // The second delivery moves the to-do from 1001 to 2001.
        MessageBussinessPublishUtil.deliver();
        assertEquals(Arrays.asList(1002L, 2001L), new ArrayList<>(messages.getToDoUserIds(first)));
        // The same parameter again: 1001 is no longer a participant of either task, so the call
        // throws a KDException with the validation text instead of returning a failed count.
        try {
            service.transferBizTask(param);
            fail();
        } catch (KDException e) {
            assertTrue(e.getMessage().contains("未通过校验"));
        }
    }

    /**
     * The new participant list replaces 1001 and 1002 on both tasks rather than being added to
     * them.
     */
    @Test
    public void updateParticipantReplacesTheParticipants() {
        Long first = TaskTestSupport.createTask(model);
        Long second = TaskTestSupport.createTask(model);
        UpdateParticipantParam param = new UpdateParticipantParam();
        param.setTaskIds(ids(first, second));
        param.setOperaterId(1L);
        param.setParticipantIds(Arrays.asList(3001L, 3002L));

        assertTrue(service.updateParticipant(param).isSuccess());
        assertEquals(Arrays.asList(3001L, 3002L), userIds(first));
        assertEquals(Arrays.asList(3001L, 3002L), userIds(second));
    }

    /**
     * The same ParticipantInfo is passed twice. Because userIds keeps duplicates, the single 4001
     * in the result shows that assign drops the repeat while keeping 1001 and 1002.
     */
    @Test
    public void assignAddsTheGivenParticipants() {
        Long taskId = TaskTestSupport.createTask(model);
        TaskEntityInfo info = new TaskEntityInfo();
        info.setNumber(model);
        ParticipantInfo participant = new ParticipantInfo();
        participant.setUserId(4001L);
        info.setParticipantInfos(Arrays.asList(participant, participant));

        service.assignBizTask(task(taskId), info);

        assertEquals(Arrays.asList(1001L, 1002L, 4001L), userIds(taskId));
    }

    /**
     * 5001 appears twice among the circulate users, yet each task gets only two circulate rows
     * (5001 and 5002), each carrying the message "fyi".
     */
    @Test
    public void circulateReachesEachUserOnce() {
        Long first = TaskTestSupport.createTask(model);
        Long second = TaskTestSupport.createTask(model);
        CirculateOperationParam param = new CirculateOperationParam();
        param.setTaskIds(ids(first, second));
        param.setOperaterId(1001L);
        param.setCirculateUserIds(Arrays.asList(5001L, 5002L, 5001L));
        param.setCirculateMsg("fyi");

        assertEquals(2, service.circulateBizTask(param).getSucessCount());
        for (Long taskId : Arrays.asList(first, second)) {
            List<DynamicObject> rows = QueryServiceHelper.query("wf_circulaterelation", "userid,message",
                new QFilter[] { new QFilter("taskid", "=", taskId) });
            assertEquals(2, rows.size());
            assertEquals("fyi", rows.get(0).getString("message"));
        }
    }

    /**
     * Suspending stores the state "suspended" and the reason on wf_task. The same parameter object
     * is then reused with the flag cleared to activate both tasks again.
     */
    @Test
    public void suspendAndActivate() {
        Long first = TaskTestSupport.createTask(model);
        Long second = TaskTestSupport.createTask(model);
        SuspendOperationParam param = new SuspendOperationParam();
        param.setTaskIds(ids(first, second));
        param.setOperaterId(1001L);
        param.setSuspendReason("wait");
        param.setSuspendTask(true);

        assertEquals(2, service.suspendBizTask(param).getSucessCount());
        assertEquals("suspended", TaskTestSupport.row("wf_task", second).getString("suspensionstate"));
        assertEquals("wait", TaskTestSupport.row("wf_task", second).getString("suspendreason"));
        param.setSuspendTask(false);
        assertEquals(2, service.activateBizTask(param).getSucessCount());
        assertEquals("active", TaskTestSupport.row("wf_task", first).getString("suspensionstate"));
    }

    /**
     * Delegating to 6001 and 6002 adds one link per delegate, owned by participant 1001, each with
     * a delegate id set.
     */
    @Test
    public void delegateLinksUsersOwnedByTheParticipant() {
        Long taskId = TaskTestSupport.createTask(model);

        assertTrue(service.delegateBizTask(task(taskId), Arrays.asList(6001L, 6002L)).isSuccess());
        List<DynamicObject> delegated = QueryServiceHelper.query("wf_identitylink", "userid,ownerid,delegateid",
            new QFilter[] { new QFilter("taskid", "=", taskId), new QFilter("ownerid", "=", 1001L) });
        assertEquals(2, delegated.size());
        assertTrue(delegated.get(0).getLong("delegateid") != null);
    }

    /**
     * 42L is not a created task: the call still hides the first task and leaves the second one
     * displayed.
     */
    @Test
    public void hideOnlyTouchesDisplayedTasks() {
        Long first = TaskTestSupport.createTask(model);
        Long second = TaskTestSupport.createTask(model);

        service.hideTaskCmd(ids(first, 42L));

        assertFalse(TaskTestSupport.row("wf_task", first).getBoolean("display"));
        assertTrue(TaskTestSupport.row("wf_task", second).getBoolean("display"));
    }

    /**
     * A wf_task row saved directly with only a definition key belongs to no task model. Completing
     * only that task returns a result with one failure and the message below, while a mix of a
     * model task and the unknown id 424242 throws instead.
     */
    @Test
    public void tasksOutsideTheTaskModelAreLeftOutAndUnknownTasksRefused() {
        DynamicObject processTask = new DynamicObject("wf_task");
        processTask.set("taskdefinitionkey", "usertask1");
        SaveServiceHelper.save(new DynamicObject[] { processTask });
        Long processTaskId = processTask.getLong("id");

        BatchOperateResult result = service.completeBizTask(TaskTestSupport.completeParam("Agree", processTaskId));
        assertEquals("All tasks do not belong to bizTasks", result.getValidateMsg());
        assertEquals(1, result.getFailedCount());
        try {
            service.completeBizTask(TaskTestSupport.completeParam("Agree", TaskTestSupport.createTask(model), 424242L));
            fail();
        } catch (KDException e) {
            assertTrue(e.getMessage().contains("未通过校验"));
        }
    }

    /**
     * The running mark has the form "wf/taskmodeloperate/complete/[id]", for example "[7]" for
     * task 7. Both attempts are refused, so a refused request does not clear the mark; only after
     * it is removed does the task reach "handled".
     */
    @Test
    public void aRunningRequestForTheSameTasksIsRefused() {
        Long taskId = TaskTestSupport.createTask(model);
        String mark = "wf/taskmodeloperate/complete/[" + taskId + "]";
        WfCacheHelper.putCurrentExecuteBySceneAndKey(mark);
        for (int request = 0; request < 2; request++) {
            try {
                service.completeBizTask(TaskTestSupport.completeParam("Agree", taskId));
                fail();
            } catch (KDException e) {
                assertTrue(e.getMessage().contains("执行重复"));
            }
        }
        WfCacheHelper.removeCurrentExecuteBySceneAndKey(mark);
        service.completeBizTask(TaskTestSupport.completeParam("Agree", taskId));
        assertEquals("handled", TaskTestSupport.row("wf_task", taskId).getString("handlestate"));
    }

    /** Main logic plugin that suspends nothing and answers the parameter's task count as failed. */
    public static class CountingPlugin implements ITaskOperationPlugin {
        /**
         * The cast holds only while the plugin is registered for SUSPEND, as in the test below.
         */
        @Override
        public TaskOperateResult executeTaskOperation(TaskOperationInfo info) {
            BatchOperateResult result = new BatchOperateResult();
            // Adding 100 makes the count unmistakable: for one task the result is 101, which the
            // built-in logic could not produce.
            result.setFailedCount(((SuspendOperationParam) info).getTaskIds().size() + 100);
            return result;
        }
    }

    /**
     * With CountingPlugin cached for this model's SUSPEND, the call returns 101 failures and the
     * task stays "active", so the built-in logic did not run. Caching "USEDEFAULT" brings the
     * built-in back, and it then suspends the one task.
     */
    @Test
    public void theCachedMainLogicPluginRunsAndUseDefaultMeansTheBuiltIn() {
        Long taskId = TaskTestSupport.createTask(model);
        SuspendOperationParam param = new SuspendOperationParam();
        param.setTaskIds(ids(taskId));
        param.setSuspendTask(true);
        TaskModelCacheHelper.putOperationMainLogicPlugin(model, TaskOperation.SUSPEND, CountingPlugin.class.getName());

        assertEquals(101, service.suspendBizTask(param).getFailedCount());
        assertEquals("active", TaskTestSupport.row("wf_task", taskId).getString("suspensionstate"));
        TaskModelCacheHelper.putOperationMainLogicPlugin(model, TaskOperation.SUSPEND, "USEDEFAULT");
        assertEquals(1, service.suspendBizTask(param).getSucessCount());
    }
}
