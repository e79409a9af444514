/*
 * Checks how task listeners configured in a task model run around biz task operations. It covers
 * which phase (before, handle, after), event and decision select a listener, how class,
 * external-interface class, script and operation implementations are called, the to-dos and
 * notices sent on create and complete, and how a failing listener fails the operation. Listener
 * JSON is built by listener() and saved with a model. Calls are then gathered from CALLS, filled
 * by Recorder and Failing, or from ExternalInterfaceUtil.RECORDED_CALLS, and filtered by task id,
 * so tests stay apart even though both lists keep growing.
 */
package kd.bos.workflow.task.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.exception.KDException;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.el.FixedValue;
import kd.bos.workflow.engine.extitf.ExtItfCallerType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.msg.MessageService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.task.TaskTestSupport;
import kd.bos.workflow.task.api.BizTaskController;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class BizTaskListenerTest {

    /**
     * ThreadTruck key that the failing-listener test expects to be empty while a listener runs and
     * restored afterwards.
     */
    private static final String KEY = "separateStorageKey";

    /**
     * Shared by every test and never cleared; calls() keeps only the entries of one task id.
     */
    static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    /**
     * Records "tag:phase:event" with the task id; "plugin" when made as an external interface. An
     * after call notes how many jobs of the task are stored: creation plans its to-do job after its
     * hooks, so "after1" on create shows the call waited for the command context to close.
     */
    public static class Recorder implements BizTaskListener {
        /**
         * Filled from the listener's fieldExtensions entry named tag; listener() adds that entry
         * only when its tag is not null.
         */
        private FixedValue tag;

        public void beforeHandleTask(AgentTask t, String e, Map<String, Object> p) {
            record("before", t, e);
        }

        public void handleTask(AgentTask t, String e, Map<String, Object> p) {
            record("handle", t, e);
        }

        public void afterHandleTask(AgentTask t, String e, Map<String, Object> p) {
            record("after" + QueryServiceHelper.query("wf_taskjobrecord", "id", new QFilter[] { new QFilter("taskid", "=", t.getId()) }).size(), t, e);
        }

        private void record(String phase, AgentTask t, String e) {
            // Entries look like "7:created:after1:create" for task 7; calls() strips the leading
            // "7:".
            CALLS.add(t.getId() + ":" + (tag == null ? "plugin" : tag.getValue(null)) + ":" + phase + ":" + e);
        }
    }

    /** Fails, after noting the storage key it saw. */
    public static class Failing implements BizTaskListener {
        public void beforeHandleTask(AgentTask t, String e, Map<String, Object> p) {
            // The test expects "key=null" here, showing that the key is lifted while the listener
            // runs.
            CALLS.add(t.getId() + ":key=" + ThreadTruck.get(KEY));
            throw new IllegalStateException("boom");
        }
    }

    private final BizTaskController controller = new BizTaskController();

    @Before
    public void setUp() {
        TaskTestSupport.start();
    }

    /**
     * The impl argument is inserted as raw JSON, so callers pass either a quoted class name or an
     * object. For example, event "create", invocation "handle", empty operation, type "class",
     * impl "\"X\"" and a null tag give
     * {"event":"create","invocationType":"handle","operation":"","implementationType":"class","implementation":"X"}.
     */
    private static String listener(String event, String invocation, String operation, String type, String impl, String tag) {
        return "{\"event\":\"" + event + "\",\"invocationType\":\"" + invocation + "\",\"operation\":\"" + operation
            + "\",\"implementationType\":\"" + type + "\",\"implementation\":" + impl
            + (tag == null ? "" : ",\"fieldExtensions\":[{\"fieldName\":\"tag\",\"stringValue\":\"" + tag + "\"}]") + "}";
    }

    private static String recorder(String event, String invocation, String operation, String tag) {
        return listener(event, invocation, operation, "class", "\"" + Recorder.class.getName() + "\"", tag);
    }

    /**
     * With no arguments the model gets an empty taskListeners array.
     */
    private static String model(String... listeners) {
        return TaskTestSupport.saveModel("commontask", "{\"taskListeners\":[" + String.join(",", listeners) + "]}");
    }

    /**
     * Iterates over a copy of CALLS. Matching on the id followed by a colon keeps task 1 from
     * picking up the entries of task 12.
     */
    private static List<String> calls(Long taskId) {
        List<String> found = new ArrayList<>();
        for (String call : new ArrayList<>(CALLS)) {
            if (call.startsWith(taskId + ":")) {
                found.add(call.substring(call.indexOf(':') + 1));
            }
        }
        return found;
    }

    /**
     * Goes through the controller, so success is read from the wrapped data of its result.
     */
    private void complete(String decision, Long taskId) {
        assertTrue(controller.completeBizTask(TaskTestSupport.completeParam(decision, taskId)).getData().isSuccess());
    }

    private static MessageService messages() {
        return ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getMessageService();
    }

    /**
     * Events and invocation types are written in mixed case ("Complete", "AFTERHANDLE", "HANDLE")
     * and still match. The create listener runs after creation with one job stored, and the
     * before-complete listener runs at once. Handle-phase listeners run only when the jobs are
     * delivered, and "NotAgree" fires for the decision "notagree" while "all" fires for any
     * decision.
     */
    @Test
    public void classListenersRunInTheirPhaseForTheirEventAndDecisionOnly() {
        String model = model(recorder("Complete", "handle", "all", "all"), recorder("create", "AFTERHANDLE", "", "created"),
            recorder("complete", "HANDLE", "NotAgree", "notAgree"), recorder("complete", "beforeHandle", "all", "before"));
        Long agreed = TaskTestSupport.createTask(model);
        assertEquals(Arrays.asList("created:after1:create"), calls(agreed));

        complete("Agree", agreed);
        assertEquals(Arrays.asList("created:after1:create", "before:before:complete"), calls(agreed));
        MessageBussinessPublishUtil.deliver();
        assertEquals(Arrays.asList("created:after1:create", "before:before:complete", "all:handle:complete"), calls(agreed));

        Long refused = TaskTestSupport.createTask(model);
        complete("notagree", refused);
        MessageBussinessPublishUtil.deliver();
        assertEquals(Arrays.asList("created:after1:create", "before:before:complete", "all:handle:complete", "notAgree:handle:complete"),
            calls(refused));
    }

    /**
     * An external-interface class has no tag, so it records as "plugin". Both its before and after
     * methods are called on create.
     */
    @Test
    public void extItfClassIsCalledAsPluginWithThePhasesMethod() {
        String impl = "{\"type\":\"class\",\"value\":\"" + Recorder.class.getName() + "\"}";
        Long taskId = TaskTestSupport.createTask(model(listener("create", "beforehandle", "", "class", impl, null),
            listener("create", "afterhandle", "", "class", impl, null)));
        assertEquals(Arrays.asList("plugin:before:create", "plugin:after1:create"), calls(taskId));
    }

    /**
     * Each recorded call holds the caller type at [0], the value at [1], the argument array at [2]
     * and the implementation type at [3]. The task sits at argument index 2 when there are four
     * arguments and at index 0 otherwise.
     */
    private static List<Object[]> recorded(Long taskId) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : new ArrayList<>(ExternalInterfaceUtil.RECORDED_CALLS)) {
            Object[] args = (Object[]) call[2];
            // An operation call gets entity number, business key, then the task twice.
            if (taskId.equals(((TaskEntity) args[args.length == 4 ? 2 : 0]).getId())) {
                found.add(call);
            }
        }
        return found;
    }

    /**
     * A handle-phase script on create is recorded once, as a HANDLETASK call with its script text
     * and the type "script".
     */
    @Test
    public void scriptRunsAsExternalInterfaceWithThePhasesCallerType() {
        Long taskId = TaskTestSupport.createTask(model(listener("create", "handle", "", "script",
            "{\"type\":\"script\",\"value\":\"x = 1\"}", null)));
        List<Object[]> calls = recorded(taskId);
        assertEquals(1, calls.size());
        assertEquals(ExtItfCallerType.HANDLETASK, calls.get(0)[0]);
        assertEquals("x = 1", calls.get(0)[1]);
        assertEquals("script", calls.get(0)[3]);
    }

    /**
     * The before-handle operation for any decision is recorded as BEFOREHANDLETASK. The
     * after-handle operation for Agree appears only after delivery, recorded as OPERATION and
     * receiving the model's entity number "test_bill" as its first argument.
     */
    @Test
    public void operationRunsAfterCompleteAsOperationCall() {
        String impl = "{\"type\":\"operation\",\"value\":\"audit\"}";
        Long taskId = TaskTestSupport.createTask(TaskTestSupport.saveModel("commontask", "{\"entityNumber\":\"test_bill\",\"taskListeners\":["
            + listener("complete", "beforehandle", "all", "operation", impl, null) + ","
            + listener("complete", "afterhandle", "Agree", "operation", impl, null) + "]}"));
        complete("Agree", taskId);
        MessageBussinessPublishUtil.deliver();
        List<Object[]> calls = recorded(taskId);
        assertEquals(2, calls.size());
        assertEquals(ExtItfCallerType.BEFOREHANDLETASK, calls.get(0)[0]);
        assertEquals(ExtItfCallerType.OPERATION, calls.get(1)[0]);
        // The operation gets the task's bill: its entity number first.
        assertEquals("test_bill", ((Object[]) calls.get(1)[2])[0]);
    }

    /**
     * When 1002 completes, both to-dos remain until the jobs are delivered; afterwards only the
     * completer's to-do is kept. The second task shows that a delegate's to-do is not deleted by
     * the completion.
     */
    @Test
    public void completingDeletesTheOtherParticipantsToDosWhenTheJobRuns() {
        String model = model();
        Long taskId = TaskTestSupport.createTask(model);
        MessageBussinessPublishUtil.deliver();
        assertEquals(Arrays.asList(1001L, 1002L), new ArrayList<>(messages().getToDoUserIds(taskId)));
        CompleteOperationParam param = TaskTestSupport.completeParam("Agree", taskId);
        param.setOperaterId(1002L);
        assertTrue(controller.completeBizTask(param).getData().isSuccess());
        assertEquals(2, messages().getToDoUserIds(taskId).size());
        MessageBussinessPublishUtil.deliver();
        assertEquals(Arrays.asList(1002L), new ArrayList<>(messages().getToDoUserIds(taskId)));

        // 1001 delegates to 1003, who gets a to-do; 1001 completing keeps the delegate's.
        Long delegated = TaskTestSupport.createTask(model);
        ProcessEngineConfigurationImpl engine = ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration();
        TaskEntity task = engine.getCommandExecutor().execute(c -> c.getTaskEntityManager().findById(delegated));
        TaskRuntimeService.create().delegateBizTask(task, Collections.singletonList(1003L));
        MessageBussinessPublishUtil.deliver();
        messages().sendToDo(delegated, Collections.singletonList(1003L));
        complete("Agree", delegated);
        MessageBussinessPublishUtil.deliver();
        assertEquals(Arrays.asList(1001L, 1003L), new ArrayList<>(messages().getToDoUserIds(delegated)));
    }

    /**
     * Of the four messages, only the start message with notify on and a receiver is sent on
     * create. The notify-off message and the one with no receivers are never sent, and the end
     * message goes out after completion and delivery, its "1001,1002" receiver yielding two users,
     * as in "out[1001, 1002]".
     */
    @Test
    public void messagesWithNotifyAndReceiversAreSentOnCreateAndComplete() {
        String model = TaskTestSupport.saveModel("commontask", "{\"msg\":["
            + "{\"sendevt\":\"start\",\"notify\":true,\"receiver\":[{\"type\":\"person\",\"value\":\"1001\"}],\"title\":\"in\",\"content\":\"c\"},"
            + "{\"sendevt\":\"start\",\"notify\":false,\"receiver\":[{\"type\":\"person\",\"value\":\"1002\"}],\"title\":\"off\"},"
            + "{\"sendevt\":\"start\",\"notify\":true,\"receiver\":[],\"title\":\"nobody\"},"
            + "{\"sendevt\":\"end\",\"notify\":true,\"receiver\":[{\"type\":\"person\",\"value\":\"1001,1002\"}],\"title\":\"out\"}]}");
        Long taskId = TaskTestSupport.createTask(model);
        assertEquals(Arrays.asList("in[1001]"), sent(taskId));
        complete("Agree", taskId);
        MessageBussinessPublishUtil.deliver();
        assertEquals(Arrays.asList("in[1001]", "out[1001, 1002]"), sent(taskId));
    }

    private static List<String> sent(Long taskId) {
        List<String> found = new ArrayList<>();
        for (MessageInfo message : messages().getSentMessages()) {
            if (taskId.equals(message.getTaskId())) {
                found.add(message.getTitle() + message.getUserIds());
            }
        }
        return found;
    }

    /**
     * Through the controller, the failure comes back as error code "39800" with the task kept.
     * Through the service, it throws a KDException carrying "boom". Called directly inside a
     * command context, it surfaces as a WFEngineException, and the storage key set beforehand is
     * back in place afterwards.
     */
    @Test
    public void aFailingListenerFailsTheOperationWithTheStorageKeyLiftedAndPutBack() {
        Long taskId = TaskTestSupport.createTask(model(listener("delete", "beforehandle", "", "class",
            "\"" + Failing.class.getName() + "\"", null)));
        DeleteOperationParam delete = new DeleteOperationParam();
        delete.setTaskIds(new ArrayList<>(Collections.singletonList(taskId)));
        delete.setOperaterId(1001L);
        assertEquals("39800", controller.deleteBizTask(delete).getErrorCode());
        assertNotNull(TaskTestSupport.row("wf_task", taskId));
        assertEquals(Arrays.asList("key=null"), calls(taskId));
        try {
            TaskRuntimeService.create().deleteBizTask(delete);
            fail();
        } catch (KDException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("boom"));
        }

        ProcessEngineConfigurationImpl engine = ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration();
        Object key = engine.getCommandExecutor().execute(context -> {
            TaskEntity task = context.getTaskEntityManager().findById(taskId);
            ThreadTruck.put(KEY, "taskModle");
            try {
                BizTaskListenerExecuteHelper.create().executeBeforeHandleBizTaskListener(task, "DELETE", null);
                fail();
            } catch (WFEngineException e) {
                assertTrue(e.getMessage().startsWith("Exception while invoking TaskListener: "));
            }
            return ThreadTruck.get(KEY);
        });
        // Removes the key so it does not stay on this thread for later tests.
        ThreadTruck.remove(KEY);
        assertEquals("taskModle", key);
    }
}
