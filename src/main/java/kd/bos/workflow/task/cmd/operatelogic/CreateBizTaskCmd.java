/*
 * Creates a task from a business task model, filling in what the caller left out from the model.
 * Both entry points end in the same path: load the model and fill defaults into the caller's task
 * info, check the required fields for the model's template type, then run the inherited creation.
 * While the entity is built and handled, the overridden hooks set subject, source, state,
 * category, model key and a composite bill type. They also assign participants from the model or
 * the caller, run business-task listeners with the create operation, and send a to-do only when
 * the model or the caller allows it. The loaded model is kept in a field, so the checks and hooks
 * depend on the loading step running first.
 */
package kd.bos.workflow.task.cmd.operatelogic;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.exception.KDException;
import kd.bos.workflow.bpmn.model.BillSubjectModel;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.calculator.BillSubjectCalculator;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.CreateTaskCmd;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.ResultInfo;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.msg.info.ParticipantInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BizType;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.TaskOperateResult;
import kd.bos.workflow.engine.task.operation.TaskOperationInfo;
import kd.bos.workflow.task.cmd.ITaskOperationPlugin;
import kd.bos.workflow.task.constants.TaskModelConstants;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.exception.TaskErrorCode;
import kd.bos.workflow.task.listeners.BizTaskListenerExecuteHelper;
import kd.bos.workflow.task.model.BizTask;
import kd.bos.workflow.task.model.BizTaskOperate;
import kd.bos.workflow.task.service.TaskModelService;
import kd.bos.workflow.task.service.TaskRuntimeService;

import org.apache.commons.lang.StringUtils;

/**
 * 带业务实体创建任务
 * 
 */
public class CreateBizTaskCmd extends CreateTaskCmd implements Command<TaskInfo>, ITaskOperationPlugin {

    private BizTask bizTask;

    /**
     * Declared for the operation settings of the model. Nothing in this class reads or writes it.
     */
    private BizTaskOperate bizTaskOperate;

    public CreateBizTaskCmd() {
    }

    /**
     * @param taskEntityInfo 任务信息
     **/
    public CreateBizTaskCmd(TaskEntityInfo taskEntityInfo) {
        this.taskEntityInfo = taskEntityInfo;
    }

    @Override
    public TaskInfo execute(CommandContext commandContext) {
        // Returns the task info from the inherited creation, or throws if the model is missing or
        // the check fails.
        return createBizTask(commandContext);
    }

    @Override
    public TaskOperateResult executeTaskOperation(TaskOperationInfo taskOperationInfo) {
        // Only task entity info is accepted, and the current context from the thread is used. Any
        // other type is rejected with a parse error.
        if (taskOperationInfo instanceof TaskEntityInfo) {
            taskEntityInfo = (TaskEntityInfo) taskOperationInfo;

            CommandContext commandContext = Context.getCommandContext();
            return createBizTask(commandContext);

        }

        throw new KDException(TaskErrorCode.parseTaskModelError());
    }

    private TaskInfo createBizTask(CommandContext commandContext) {
        // Must run before the check, because the check reads the model loaded here and depends on
        // defaults filled here, such as source.
        setTaskEntityInfo(commandContext);
        ResultInfo resultInfo = checkValidity();
        if (!resultInfo.isSuccess()) {
            // Creation failures carry no task ids, so an empty string fills that slot of the
            // message.
            throw new KDException(TaskErrorCode.verifyNotPassError(), TaskOperation.CREATE.getValue(), "", resultInfo.getDescription());
        }

        return createTask(commandContext);
    }

    /**
     * 校验信息的有效性
     */
    @Override
    protected ResultInfo checkValidity() {
        // Model number and source are required for every template type. Source was already
        // defaulted from the model's system, so it fails only when neither gives one.
        if (WfUtils.isEmpty(taskEntityInfo.getNumber())) {
            return new ResultInfo(false, "check taskEntityInfo is fail and taskModel number is empty");
        }
        if (WfUtils.isEmpty(taskEntityInfo.getSource())) {
            return new ResultInfo(false, "check taskEntityInfo is fail and source is empty");
        }
        String stencilType = bizTask.getStencilType();
        // An outer task with no entity also needs source name, business type and URL. An inner
        // entity task needs entity number and business key. Other types need nothing more.
        if (TaskModelConstants.OUTERNOENTITYTASK.equals(stencilType)) {
            if (WfUtils.isEmpty(taskEntityInfo.getSourceName())) {
                return new ResultInfo(false, "check taskEntityInfo is fail and sourceName is empty");
            }
            if (taskEntityInfo.getBizType() == null) {
                return new ResultInfo(false, "check taskEntityInfo is fail and bizType is empty");
            }
            if (WfUtils.isEmpty(taskEntityInfo.getUrl())) {
                return new ResultInfo(false, "check taskEntityInfo is fail and url is empty");
            }
        } else if (TaskModelConstants.INNERENTITYTASK.equals(stencilType)) {
            String entityNumber = taskEntityInfo.getEntityNumber();
            String businessKey = taskEntityInfo.getBusinessKey();
            if (WfUtils.isEmpty(entityNumber) || WfUtils.isEmpty(businessKey)) {
                return new ResultInfo(false, "create task is fail and taskEntityInfo");
            }
        }
        return new ResultInfo(true, "create task successfully");
    }

    /**
     * 任务实体构建完成后，做任务的内部业务处理。
     */
    @Override
    protected void afterBuildTaskEntity(TaskEntity taskEntity) {
        // Due date, subject and source are filled only when the entity lacks them, so values the
        // caller sets win.
        if (null == taskEntity.getDueDate()) {
            taskEntity.setDueDate(getTaskDueDate(taskEntity));
        }
        if (WfUtils.isEmpty(taskEntity.getSubject())) {
            taskEntity.setSubject(getTaskSubject(taskEntity));
        }
        if (WfUtils.isEmpty(taskEntity.getSource())) {
            taskEntity.setSource(bizTask.getHeterosystem());
        }
        // State and category are always overwritten: every new task starts as willHandled, and its
        // category is the model's template type.
        taskEntity.setHandleState("willHandled");
        taskEntity.setCategory(bizTask.getStencilType());
        // 组id, none when neither the caller nor the model names a business type
        BizType bizType = taskEntityInfo.getBizType();
        taskEntity.setYzjGroupId(bizType == null ? null : bizType.getNumber());
        // 任务模型编码
        taskEntity.setTaskDefinitionKey(taskEntityInfo.getNumber());

        // Runs last because the bill type is built from the source and group id set above.
        setTaskEntityBillType(taskEntity);

    }

    private void setTaskEntityBillType(TaskEntity taskEntity) {
        String billtype = null;
        String stencilType = bizTask.getStencilType();
        // The template type must not be null, because switching on a null String throws
        // NullPointerException.
        switch (stencilType) {
            // 普通 1 + yzjGroupId
            case TaskModelConstants.COMMONTASK:
                billtype = taskEntity.getBillType();
                if (WfUtils.isEmpty(billtype)) {
                    // Example: an empty bill type with group G1 gives 1&G1. With no business type,
                    // the group part is the text null.
                    billtype = "1&" + taskEntity.getYzjGroupId();
                }
                break;
            // 内嵌实体
            case TaskModelConstants.INNERENTITYTASK:
                billtype = taskEntity.getBillType();
                break;
            // 外部系统非实体 3 + source + yzjGroupId
            case TaskModelConstants.OUTERNOENTITYTASK:
                // Example: source S and group G give 3&S&G. Any bill type the caller gave is
                // replaced.
                billtype = "3&" + taskEntity.getSource() + "&"
                        + taskEntity.getYzjGroupId();
                break;
            // 外部系统实体 4 + source + billType
            case TaskModelConstants.OUTERENTITYTASK:
                // Example: source S and bill type B give 4&S&B.
                billtype = "4&" + taskEntity.getSource() + "&" + taskEntity.getBillType();
                break;
            // 其他
            default:
                billtype = taskEntity.getBillType();
                break;
        }
        taskEntity.setBillType(billtype);

    }

    /**
     * 根据任务模型上配置的参与者信息，对任务生成参与者信息
     */
    @Override
    protected void assignTaskParticipants(TaskEntity taskEntity) {
        // 调用方已经指定了参与者
        if (taskEntity.getIdentityLinks() != null && !taskEntity.getIdentityLinks().isEmpty()) {
            return;
        }
        // 获取参与者
        List<ParticipantModelEntityImpl> participants = bizTask.getParticipant().getParticipant();
        List<ParticipantInfo> participantInfos = taskEntityInfo.getParticipantInfos();
        // Assignment is skipped only when both the model and the caller give no participants.
        // Otherwise the runtime service uses both sources.
        if (WfUtils.isEmptyForCollection(participants) && WfUtils.isEmptyForCollection(participantInfos)) {
            return;
        }
        TaskRuntimeService taskRuntimeService = TaskRuntimeService.create();
        taskRuntimeService.assignBizTask(taskEntity, taskEntityInfo);
    }

    @Override
    protected void executeBeforeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        BizTaskListenerExecuteHelper.create().executeBeforeHandleBizTaskListener(taskEntity, TaskOperation.CREATE.getValue(), variables);
    }

    @Override
    protected void executeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> params) {
        BizTaskListenerExecuteHelper.create().executeHandleBizTaskListener(taskEntity, TaskOperation.CREATE.getValue(), params);
    }

    @Override
    protected void executeAfterHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> params) {
        BizTaskListenerExecuteHelper.create().executeAfterHandleBizTaskListener(taskEntity, TaskOperation.CREATE.getValue(), params);
    }

    @Override
    protected void planToDoJob(CommandContext commandContext, Long taskId) {
        // A to-do is skipped only when both the model and the caller forbid it. Either one
        // allowing it is enough to send one.
        if (!bizTask.isAllowSendTodo() && !taskEntityInfo.isAllowSendTodo()) {
            logger.info(String.format("[%s] is not allow send to do", bizTask.getNumber()));
            return;
        }
        logger.info(String.format("cannot send todo msg for task[%s]", taskId));
        commandContext.getMessageService().createToDo(taskId);

    }

    private Date getTaskDueDate(TaskEntity taskEntity) {
        ProcessEngineConfigurationImpl processEngineConfiguration = Context.getProcessEngineConfiguration();
        processEngineConfiguration.getExpressionManager();
        return null;
    }

    private ILocaleString getTaskSubject(TaskEntity taskEntity) {
        String entityNumber = taskEntity.getEntityNumber();
        String businessKey = taskEntity.getBusinessKey();
        // A blank or missing key or number skips subject calculation.
        if (StringUtils.isBlank(businessKey) || WfUtils.isEmpty(entityNumber)) {
            return null;
        }
        BillSubjectCalculator billSubjectCalculator = Context.getCommandContext().getProcessEngineConfiguration().getBillSubjectCalculator();
        List<BillSubjectModel> billSubjectModels = bizTask.getSubject();
        // The subject is built from the model's subject settings for the given bill, using the
        // calculator from the current context's engine configuration.
        return billSubjectCalculator.getSubjectByBillSubjectModel(billSubjectModels, businessKey, entityNumber, taskEntity);
    }

    private void setTaskEntityInfo(CommandContext commandContext) {

        TaskModelService taskModelService = TaskModelService.create();
 
        String taskModelNumber = taskEntityInfo.getNumber();
        // An empty model number leaves the model unloaded and goes straight to the not-found error
        // with that number.
        if (WfUtils.isNotEmpty(taskModelNumber)) {
            bizTask = taskModelService.getTaskModelDefinition(taskModelNumber);
        }
        if (bizTask == null) {
            throw new KDException(TaskErrorCode.notFindModelDefinitionError(), taskModelNumber);
        }

        // Each field below keeps the caller's value and falls back to the model only when it is
        // empty.
        if (WfUtils.isEmpty(taskEntityInfo.getEndType())) {
            taskEntityInfo.setEndType(bizTask.getEndType());
        }

        // The entity number is filled before the form keys because both form key fallbacks read
        // it.
        if (WfUtils.isEmpty(taskEntityInfo.getEntityNumber())) {
            taskEntityInfo.setEntityNumber(bizTask.getEntityNumber());
        }

        if (WfUtils.isEmpty(taskEntityInfo.getFormKey())) {

            String formKey = bizTask.getBillSetting().getFormKey();
            // 任务模型中没有配置参数，此时视业务实体的单据标识为表单标识
            if (WfUtils.isEmpty(formKey)) {
                if (WfUtils.isNotEmpty(taskEntityInfo.getEntityNumber())) {
                    taskEntityInfo.setFormKey(taskEntityInfo.getEntityNumber());
                }
            }
            else {
                taskEntityInfo.setFormKey(formKey);
            }
        }

        if (WfUtils.isEmpty(taskEntityInfo.getMobileFormKey())) {
            String mobileFormKey = bizTask.getBillSetting().getMobilFormKey();
            // 任务模型中没有配置参数，此时视业务实体的单据标识加上_mob
            if (WfUtils.isEmpty(mobileFormKey)) {
                // Example: entity number xx_bill with no mobile key on the model gives
                // xx_bill_mob. With no entity number either, the mobile key stays empty.
                if (WfUtils.isNotEmpty(taskEntityInfo.getEntityNumber())) {
                    taskEntityInfo.setMobileFormKey(taskEntityInfo.getEntityNumber() + "_mob");
                }
            }
            else {
                taskEntityInfo.setMobileFormKey(mobileFormKey);
            }
        }

        if (WfUtils.isEmpty(taskEntityInfo.getProcessingPage())) {
            taskEntityInfo.setProcessingPage(bizTask.getProcessingPage());
        }

        if (WfUtils.isEmpty(taskEntityInfo.getProcessingMobilePage())) {
            taskEntityInfo.setProcessingMobilePage(bizTask.getProcessingMobilePage());
        }

        if (WfUtils.isEmpty(taskEntityInfo.getSource())) {
            taskEntityInfo.setSource(bizTask.getHeterosystem());
        }

        // A business type object is built only from the model's type code, and only when the
        // caller gave none.
        if (taskEntityInfo.getBizType() == null && WfUtils.isNotEmpty(bizTask.getBizType())) {
            BizType bizTypeObject = new BizType();
            bizTypeObject.setNumber(bizTask.getBizType());
            taskEntityInfo.setBizType(bizTypeObject);
        }

        // With no mobile URL given, the desktop URL is used for mobile too.
        if (WfUtils.isEmpty(taskEntityInfo.getMobileUrl())) {
            taskEntityInfo.setMobileUrl(taskEntityInfo.getUrl());
        }

        // Every created task gets a control parameter whose JSON allows circulation (as the string
        // true) and transfer (as boolean true).
        JSONObject control = new JSONObject();
        control.put("circulate", "true");
        control.put("transfer", true);
        taskEntityInfo.addParams("control", control.toJSONString());

    }

}
