/*
 * Drives BizTaskController's create, complete and delete endpoints against models saved through
 * TaskTestSupport. The tests check error codes on bad input, the task and identity rows written
 * from a model, when to-dos are sent, and that completion takes effect only once its queued job is
 * delivered. The last test calls TaskRuntimeService directly, where bad input throws KDException
 * instead of answering an error code.
 */
package kd.bos.workflow.task.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.msg.MessageService;
import kd.bos.workflow.engine.msg.info.TaskParams;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.task.TaskTestSupport;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class BizTaskControllerTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own controller.
     */
    private final BizTaskController controller = new BizTaskController();

    @Before
    public void setUp() {
        // Runs before every test; the engine is built only on the first call.
        TaskTestSupport.start();
    }

    @Test
    public void nullParametersAnswerTheEmptyParameterCode() {
        // Each endpoint answers code 39801 for a null parameter instead of throwing.
        assertEquals("39801", controller.createBizTask(null).getErrorCode());
        assertEquals("39801", controller.completeBizTask(null).getErrorCode());
        assertEquals("39801", controller.deleteBizTask(null).getErrorCode());
    }

    @Test
    public void missingRequiredFieldsAnswerTheVerifyErrorWithTheReason() {
        TaskParams params = TaskTestSupport.params("any");
        // Only the resource id is cleared, so the verify message must come from that field.
        params.setResourceId(null);
        CustomApiResult<?> created = controller.createBizTask(params);
        assertEquals("39802", created.getErrorCode());
        assertTrue(created.getMessage().contains("外部资源ID为空"));

        // No task ids are passed, so completion fails on the empty id list before the decision is
        // looked at.
        CompleteOperationParam complete = TaskTestSupport.completeParam("Agree");
        CustomApiResult<?> completed = controller.completeBizTask(complete);
        assertEquals("39802", completed.getErrorCode());
        assertTrue(completed.getMessage().contains("任务ID集合为空"));

        // Ids are given but no operator is set, so deletion fails on the missing handler.
        DeleteOperationParam delete = new DeleteOperationParam();
        delete.setTaskIds(new ArrayList<>(Collections.singletonList(1L)));
        CustomApiResult<?> deleted = controller.deleteBizTask(delete);
        assertEquals("39802", deleted.getErrorCode());
        assertTrue(deleted.getMessage().contains("处理人为空"));
    }

    @Test
    public void createBizTaskFillsTheTaskFromTheSavedModel() {
        DynamicObject bill = new DynamicObject("test_bill");
        bill.set("billno", "B-7");
        // The bill is saved first so its primary key exists and can serve as the business key.
        SaveServiceHelper.save(new DynamicObject[] { bill });
        // The subject template "bill {billno}" is filled from the bill's field, giving "bill B-7".
        String model = TaskTestSupport.saveModel("commontask", "{\"entityNumber\":\"test_bill\",\"subject\":[{\"subject\":\"bill {billno}\"}]}");
        TaskParams params = TaskTestSupport.params(model);
        params.setBusinessKey(String.valueOf(bill.getPkValue()));

        CustomApiResult<Map<String, Object>> result = controller.createBizTask(params);

        assertEquals(Boolean.TRUE, result.getData().get("success"));
        DynamicObject task = TaskTestSupport.row("wf_task", (Long) result.getData().get("taskId"));
        assertEquals("bill B-7", task.getLocaleString("subject").getLocaleValue());
        // The stored bill type ends with the biz type number "bt" set in params.
        assertEquals("1&bt", task.getString("billtype"));
        assertEquals("commontask", task.getString("category"));
        // The caller names no entity: the form keys come from the model's entity number.
        assertEquals("test_bill", task.getString("formkey"));
        // The mobile form key is the model's entity number with "_mob" appended.
        assertEquals("test_bill_mob", task.getString("mobileformkey"));
        assertEquals("test_bill", task.getString("entityname"));
        // Both default participants, 1001 and 1002, must have identity links on the new task.
        assertEquals(2, QueryServiceHelper.query("wf_identitylink", "userid",
            new QFilter[] { new QFilter("taskid", "=", task.getPkValue()), new QFilter("userid", "in", new Long[] { 1001L, 1002L }) }).size());
        // An outer system's task has no business key: no subject, and no failure.
        DynamicObject outer = TaskTestSupport.row("wf_task", TaskTestSupport.createTask(model));
        assertNull(outer.get("subject"));
    }

    @Test
    public void theCallerAsksForToDosTheModelDoesNotSend() {
        // The entity object is saved so the task's entity name can be looked up as "Expense
        // claim".
        DynamicObject entity = new DynamicObject("bos_entityobject");
        entity.set("number", "er_expense");
        entity.set("name", "Expense claim");
        SaveServiceHelper.save(new DynamicObject[] { entity });
        // The model turns to-dos off; the same params are reused below with only the caller's flag
        // changed.
        TaskParams params = TaskTestSupport.params(TaskTestSupport.saveModel("commontask", "{\"allowSendTodo\":false,\"entityNumber\":\"er_expense\"}"));
        Long quiet = (Long) controller.createBizTask(params).getData().get("taskId");
        params.setAllowSendTodo(true);
        Long asked = (Long) controller.createBizTask(params).getData().get("taskId");
        // To-dos are sent by queued jobs, so nothing can be checked until delivery runs them.
        MessageBussinessPublishUtil.deliver();
        MessageService messages = ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getMessageService();
        assertTrue(messages.getToDoUserIds(quiet).isEmpty());
        // The caller's flag overrides the model: the second task has to-dos for both participants,
        // the first for none.
        assertEquals(2, messages.getToDoUserIds(asked).size());
        assertEquals("Expense claim", TaskTestSupport.row("wf_task", asked).getString("entityname"));
    }

    @Test
    public void completeBizTaskEndsTheTaskWhenItsJobRuns() {
        Long taskId = TaskTestSupport.createTask(TaskTestSupport.saveModel("commontask", null));

        // The decision is passed in lower case, yet the history below records the model's "Agree",
        // so the match ignores case.
        CustomApiResult<BatchOperateResult> result = controller.completeBizTask(TaskTestSupport.completeParam("agree", taskId));

        assertTrue(result.getData().isSuccess());
        // The call succeeds but the task still exists, because completion is carried out by a job.
        assertNotNull(TaskTestSupport.row("wf_task", taskId));
        MessageBussinessPublishUtil.deliver();
        // After delivery the active row is gone and a history row with the same id holds the
        // decision and the reason "completed".
        assertNull(TaskTestSupport.row("wf_task", taskId));
        DynamicObject ended = TaskTestSupport.row("wf_hitaskinst", taskId);
        assertEquals("Agree", ended.getString("auditnumber"));
        assertEquals("completed", ended.getString("deletereason"));
    }

    @Test
    public void deleteBizTaskRemovesTheTask() {
        Long taskId = TaskTestSupport.createTask(TaskTestSupport.saveModel("commontask", null));
        DeleteOperationParam delete = new DeleteOperationParam();
        delete.setTaskIds(new ArrayList<>(Collections.singletonList(taskId)));
        delete.setOperaterId(1001L);

        // Deletion needs no delivery: the task is gone at once, with no history row left behind.
        assertEquals(1, controller.deleteBizTask(delete).getData().getSucessCount());
        assertNull(TaskTestSupport.row("wf_task", taskId));
        assertNull(TaskTestSupport.row("wf_hitaskinst", taskId));
    }

    @Test
    public void wrongDecisionAndUnknownModelAreRefused() {
        Long taskId = TaskTestSupport.createTask(TaskTestSupport.saveModel("commontask", null));
        try {
            // "Maybe" is neither Agree nor NotAgree; fail() is reached only if no exception is
            // thrown.
            TaskRuntimeService.create().completeBizTask(TaskTestSupport.completeParam("Maybe", taskId));
            fail();
        } catch (KDException e) {
            assertTrue(e.getMessage().contains("传入的决策项编码非法"));
        }
        try {
            // No model was saved under this number, so creation must throw, naming the model in
            // its message.
            TaskRuntimeService.create().createBizTask(TaskTestSupport.params("no_such_model").convert2TaskEntityInfo());
            fail();
        } catch (KDException e) {
            assertTrue(e.getMessage().contains("未发现[no_such_model]对应的任务模型定义"));
        }
    }
}
