/*
 * Each test calls start(), which resets the user context every time but builds the engine and
 * binds the job consumer only on the first call, guarded by a synchronized static flag. saveModel
 * drives TaskModelConfigPlugin's before- and after-save hooks around a direct save, as the form
 * would. params, createTask and completeParam build open-API requests for a model number, and row
 * reads a record back so tests can check what was stored or removed. Jobs queued by the engine run
 * only when a test calls MessageBussinessPublishUtil.deliver().
 */
package kd.bos.workflow.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.Save;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.lang.Lang;
import kd.bos.message.utils.personalSetting.MessageBussinessInfo;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.msg.info.TaskParams;
import kd.bos.workflow.engine.task.BizType;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.task.api.BizTaskController;
import kd.bos.workflow.task.job.asyncexecutor.consumer.TaskJobConsumer;
import kd.bos.workflow.task.plugin.model.TaskModelConfigPlugin;

/**
 * The host's part for the tests: the request context, the engine built once with the task job
 * consumer bound to the MQ, task models saved through their form and tasks made through the open
 * API. Every model gets a new number, since the store lives as long as the test run.
 */
public final class TaskTestSupport {

    /**
     * Shared across all tests, so numbers run tm1, tm2, … and never repeat within a run.
     */
    private static final AtomicInteger NUMBERS = new AtomicInteger();

    /**
     * Read and written only inside the synchronized start(), so no test builds the engine twice.
     */
    private static boolean started;

    private TaskTestSupport() {
    }

    public static synchronized void start() {
        // The fields are set on every call, not only the first, so each test starts as user 1001
        // in zh_CN whatever an earlier test changed.
        RequestContext context = RequestContext.get();
        context.setUserId("1001");
        context.setUserName("tester");
        context.setAccountId("test");
        context.setLang(Lang.zh_CN);
        if (!started) {
            Logger.getLogger("").setLevel(Level.WARNING);
            new ProcessEngineConfigurationImpl().buildProcessEngine();
            // Binds TaskJobConsumer to the task-model job type, so jobs published while a test
            // runs are executed when it calls deliver().
            MessageBussinessPublishUtil.bindConsumer(MessageBussinessInfo.Type.TASKMODELJOB.getNumber(), new TaskJobConsumer()::onMessage);
            started = true;
        }
    }

    /**
     * Saves a task model through TaskModelConfigPlugin: decisions Agree and NotAgree, participants
     * 1001 and 1002, with the given JSON fields merged over them. Answers the model's number.
     */
    public static String saveModel(String stencilType, String json) {
        // The default resource gives every model the decisions Agree and NotAgree and the two
        // participants 1001 and 1002 that the tests count on.
        JSONObject resource = JSONObject.parseObject("{\"decisionOptions\":[{\"number\":\"Agree\"},{\"number\":\"NotAgree\"}],"
            + "\"participant\":{\"participant\":[{\"type\":\"person\",\"value\":\"1001,1002\"}]},\"taskListeners\":[]}");
        // putAll replaces whole top-level keys: a "participant" in json replaces the entire
        // default participant object, with no merge inside it. A null json changes nothing.
        resource.putAll(JSONObject.parseObject(json == null ? "{}" : json));
        String number = "tm" + NUMBERS.incrementAndGet();
        DynamicObject data = new DynamicObject("wf_task_modeldef");
        data.set("number", number);
        data.set("name", new LocaleString(number));
        data.set("stenciltype", stencilType);
        OrmLocaleValue value = new OrmLocaleValue();
        value.setLocaleValue(resource.toJSONString());
        data.set("resource", value);
        TaskModelConfigPlugin plugin = new TaskModelConfigPlugin();
        // The plugin reads and edits the model through a view, so it is given one over the same
        // DynamicObject that is then saved.
        plugin.setView(new FormView(new FormShowParameter(), new DataModel(data), null));
        Save save = new Save();
        // The order follows a form save: the before-operation hook, then modifydate, the save
        // itself, and only after it the after-operation hook with the "save" key.
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(save, null));
        data.set("modifydate", new Date());
        SaveServiceHelper.save(new DynamicObject[] { data });
        plugin.afterDoOperation(new AfterDoOperationEventArgs(save, "save"));
        return number;
    }

    public static TaskParams params(String modelNumber) {
        TaskParams params = new TaskParams();
        params.setNumber(modelNumber);
        params.setResourceId("res-" + modelNumber);
        BizType bizType = new BizType();
        bizType.setNumber("bt");
        bizType.setName("biz type");
        params.setBizType(bizType);
        params.setSource("outer");
        params.setSourceName("outer system");
        params.setUrl("https://outer.test/task?no=" + modelNumber);
        return params;
    }

    /**
     * Creates a task of the model through the open API and answers its id.
     */
    public static Long createTask(String modelNumber) {
        // Fails with a NullPointerException if the controller answers no data.
        return (Long) new BizTaskController().createBizTask(params(modelNumber)).getData().get("taskId");
    }

    public static CompleteOperationParam completeParam(String decision, Long... taskIds) {
        CompleteOperationParam param = new CompleteOperationParam();
        // Copied into an ArrayList so the parameter holds a mutable list; with no ids it is empty,
        // which the controller refuses.
        param.setTaskIds(new ArrayList<>(Arrays.asList(taskIds)));
        // Operator 1001 is the context user and one of the default participants.
        param.setOperaterId(1001L);
        param.setDecOptionNumber(decision);
        param.setAuditMessage("ok");
        return param;
    }

    public static DynamicObject row(String entityName, Long id) {
        // The first matching row, or null when none is stored; tests use null to check that a task
        // was deleted or moved.
        List<DynamicObject> rows = QueryServiceHelper.query(entityName, "*", new QFilter[] { new QFilter("id", "=", id) });
        return rows.isEmpty() ? null : rows.get(0);
    }
}
