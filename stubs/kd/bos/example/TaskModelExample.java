// Stand-in for the host platform: the host's part of a run of the task model module (the start):
// it sets the request, builds the engine, binds the task job consumer to the MQ, saves a task
// model through its form, calls the open API and delivers the queued job messages.
package kd.bos.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.Save;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.lang.Lang;
import kd.bos.message.utils.personalSetting.MessageBussinessInfo;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.mvc.form.FormView;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.msg.info.TaskParams;
import kd.bos.workflow.engine.task.BizType;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.task.api.BizTaskController;
import kd.bos.workflow.task.job.asyncexecutor.consumer.TaskJobConsumer;
import kd.bos.workflow.task.plugin.model.TaskModelConfigPlugin;

public class TaskModelExample {

    public static void main(String[] args) {
        Logger.getLogger("").setLevel(Level.WARNING);
        RequestContext context = RequestContext.get();
        context.setUserId("1001");
        context.setUserName("Alice");
        context.setAccountId("demo-account");
        context.setLang(Lang.zh_CN);

        new ProcessEngineConfigurationImpl().buildProcessEngine();
        System.out.println("engine initialized: " + ProcessEngines.isInitialized());
        MessageBussinessPublishUtil.bindConsumer(MessageBussinessInfo.Type.TASKMODELJOB.getNumber(), new TaskJobConsumer()::onMessage);

        // A business bill the tasks are about.
        DynamicObject bill = new DynamicObject("demo_leavebill");
        bill.set("billno", "LB-0001");
        bill.set("applicant", "Bob");
        SaveServiceHelper.save(new DynamicObject[] { bill });

        saveTaskModel();

        BizTaskController controller = new BizTaskController();
        CustomApiResult<Map<String, Object>> created = controller.createBizTask(taskParams(bill.getPkValue()));
        print("createBizTask", created);
        Long taskId = (Long) created.getData().get("taskId");
        System.out.println("task: " + QueryServiceHelper.query("wf_task", "subject,billtype,category,taskdefinitionkey", new QFilter[] { new QFilter("id", "=", taskId) }));
        System.out.println("participants: " + QueryServiceHelper.query("wf_identitylink", "userid,type", new QFilter[] { new QFilter("taskid", "=", taskId) }));

        CompleteOperationParam complete = new CompleteOperationParam();
        complete.setTaskIds(Collections.singletonList(taskId));
        complete.setOperaterId(1001L);
        complete.setDecOptionNumber("Agree");
        complete.setAuditMessage("approved");
        print("completeBizTask", controller.completeBizTask(complete));

        Long secondTaskId = (Long) controller.createBizTask(taskParams(bill.getPkValue())).getData().get("taskId");
        DeleteOperationParam delete = new DeleteOperationParam();
        delete.setTaskIds(Collections.singletonList(secondTaskId));
        delete.setOperaterId(1001L);
        print("deleteBizTask", controller.deleteBizTask(delete));

        System.out.println("delivered job messages: " + MessageBussinessPublishUtil.deliver());
        for (Long id : Arrays.asList(taskId, secondTaskId)) {
            QFilter[] byId = new QFilter[] { new QFilter("id", "=", id) };
            System.out.println("task " + id + ": in wf_task " + QueryServiceHelper.exists("wf_task", byId)
                + ", in wf_hitaskinst " + QueryServiceHelper.query("wf_hitaskinst", "deletereason,auditnumber,auditmessage,assigneeid", byId));
        }
    }

    /**
     * The designer's definition is in the resource field; the form's save completes it.
     */
    private static void saveTaskModel() {
        DynamicObject modelData = new DynamicObject("wf_task_modeldef");
        modelData.set("number", "demo_leave");
        modelData.set("name", new LocaleString("Leave approval"));
        modelData.set("stenciltype", "commontask");
        OrmLocaleValue resource = new OrmLocaleValue();
        resource.setLocaleValue("{\"entityNumber\":\"demo_leavebill\",\"allowSendTodo\":true,"
            + "\"decisionOptions\":[{\"number\":\"Agree\",\"name\":\"Agree\"},{\"number\":\"NotAgree\",\"name\":\"Not agree\"}],"
            + "\"subject\":[{\"subject\":\"{billno}: leave of {applicant}\"}],"
            + "\"participant\":{\"participant\":[{\"type\":\"person\",\"value\":\"1001,1002\"}]},\"taskListeners\":[]}");
        modelData.set("resource", resource);
        FormView view = new FormView(new FormShowParameter(), new DataModel(modelData), null);
        TaskModelConfigPlugin plugin = new TaskModelConfigPlugin();
        plugin.setView(view);
        Save save = new Save();
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(save, null));
        modelData.set("modifydate", new Date());
        SaveServiceHelper.save(new DynamicObject[] { modelData });
        plugin.afterDoOperation(new AfterDoOperationEventArgs(save, "save"));
        System.out.println("task model saved: " + modelData.getString("number"));
    }

    private static TaskParams taskParams(Object billId) {
        TaskParams params = new TaskParams();
        params.setNumber("demo_leave");
        params.setBusinessKey(String.valueOf(billId));
        params.setResourceId("res-" + billId);
        BizType bizType = new BizType();
        bizType.setNumber("leave");
        bizType.setName("Leave");
        params.setBizType(bizType);
        params.setSource("hr");
        params.setSourceName("HR system");
        params.setUrl("https://hr.example/leave/" + billId);
        return params;
    }

    private static void print(String title, Object answer) {
        System.out.println(title + ": " + SerializationUtils.toJsonString(answer));
    }
}
