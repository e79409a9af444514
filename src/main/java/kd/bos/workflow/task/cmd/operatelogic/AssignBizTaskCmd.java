/*
 * Assigns participants to a business task. It first runs the before-handle listeners, then picks
 * user ids either from the operation info or, when none are given, from the task model's
 * participant rules. Those ids are added as participant identity links, after which the assign,
 * handle and after-handle listeners fire in that order. The class can run as a command through
 * execute or as a plugin through executeTaskOperation; the plugin path first binds the operation
 * info and the task to the instance fields that both paths read.
 */
package kd.bos.workflow.task.cmd.operatelogic;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.bpmn.behavior.TaskBehaviorUtil;
import kd.bos.workflow.engine.impl.calculator.ParticipantCalculator;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.HandleTask;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.msg.info.ParticipantInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskOperateResult;
import kd.bos.workflow.engine.task.operation.TaskOperationInfo;
import kd.bos.workflow.task.cache.TaskModelCacheEntry;
import kd.bos.workflow.task.cache.TaskModelCacheHelper;
import kd.bos.workflow.task.cmd.ITaskOperationPlugin;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.exception.TaskErrorCode;
import kd.bos.workflow.task.listeners.BizTaskListenerExecuteHelper;
import kd.bos.workflow.task.model.BizTask;
import kd.bos.workflow.task.model.BizTaskOperate;
import kd.bos.workflow.task.service.TaskModelService;
import kd.bos.workflow.task.service.TaskRuntimeService;

/**
 * 业务任务分配命令。
 */
public class AssignBizTaskCmd extends HandleTask implements Command<BatchOperateResult>, ITaskOperationPlugin {

    private static Log logger = LogFactory.getLog(AssignBizTaskCmd.class);

    /**
     * Task model definition, stored by getTaskParticipant from the cache or by delegateBizTask
     * from the model service.
     */
    private BizTask bizTask;

    private BizTaskOperate bizTaskOperate;

    /**
     * Task and operation info that the assignment works on; they must be set, by the constructor
     * or by executeTaskOperation, before assignBizTask runs.
     */
    private TaskEntity taskEntity;

    private TaskEntityInfo taskEntityInfo;

    public AssignBizTaskCmd() {}

    public AssignBizTaskCmd(final TaskEntity taskEntity, final TaskEntityInfo taskEntityInfo) {
        this.taskEntity = taskEntity;
        this.taskEntityInfo = taskEntityInfo;
    }

    @Override
    public BatchOperateResult execute(CommandContext commandContext) {
        // The command produces no batch result, so callers always get null.
        assignBizTask(commandContext);
        return null;
    }

    @Override
    public TaskOperateResult executeTaskOperation(TaskOperationInfo taskOperationInfo, AgentTask agentTask) {
        // Both arguments must be the concrete engine types; anything else is rejected with a parse
        // error before any field is changed.
        if (!(taskOperationInfo instanceof TaskEntityInfo) || !(agentTask instanceof TaskEntity)) {
            throw new KDException(TaskErrorCode.parseTaskModelError());
        }
        this.taskEntityInfo = (TaskEntityInfo)taskOperationInfo;
        this.taskEntity = (TaskEntity)agentTask;
        // Runs in the thread's current command context rather than one passed in.
        assignBizTask(Context.getCommandContext());
        return null;
    }

    private void assignBizTask(CommandContext commandContext) {
        // Before-listeners fire even when no participants are found and the method returns early.
        executeBeforeHandleTaskListeners(taskEntity, null);

        // 任务的人员分配
        List<ParticipantInfo> participantInfos = taskEntityInfo.getParticipantInfos();
        List<Long> userIds;
        // Explicit participant infos take precedence; only a null or empty list falls back to the
        // task model's rules.
        if (participantInfos == null || participantInfos.isEmpty()) {
            userIds = getTaskParticipant(taskEntity);
        } else {
            // Duplicates are removed while keeping first-seen order, e.g. participants for users
            // 5, 7, 5 give [5, 7].
            userIds =
                participantInfos.stream().map(participantInfo -> participantInfo.getUserId()).distinct().collect(Collectors.toList());
        }
        // Only a null list aborts; an empty list from the calculator still adds no links but fires
        // every remaining listener.
        if (userIds == null) {
            logger.info("assignTask: no participants");
            return;
        }

        taskEntity.addUserIdentityLinks(userIds, "participant");

        // 触发任务分配监听
        TaskBehaviorUtil.dispatchTaskAssignListener(taskEntity, null);

        // Handle and after-handle listeners run only after the links are added and the assign
        // listener is dispatched.
        executeHandleTaskListeners(taskEntity, null);
        executeAfterHandleTaskListeners(taskEntity, null);
    }

    /**
     * 按任务模型的参与者规则计算任务参与人
     */
    private List<Long> getTaskParticipant(TaskEntity taskEntity) {
        // 任务模型
        TaskModelCacheEntry taskModelDefinitionCacheEntry =
            TaskModelCacheHelper.getTaskModelDefinitionCacheEntry(taskEntity.getTaskDefinitionKey());
        // The model found by the task's definition key is kept on the instance.
        this.bizTask = taskModelDefinitionCacheEntry.getBizTask();

        // 根据参与者规则计算出参与者
        ParticipatantModel activeTaskParticipant = this.bizTask.getParticipant();
        List<ParticipantModelEntityImpl> participant = activeTaskParticipant.getParticipant();
        // The calculator comes from the thread's context, not from the assignBizTask argument.
        ProcessEngineConfigurationImpl processEngineConfiguration =
            Context.getCommandContext().getProcessEngineConfiguration();
        ParticipantCalculator participantCalculator = processEngineConfiguration.getParticipantCalculator();
        // The calculator combines the business key from the operation info, the task and the
        // model's participant rules to produce the user ids.
        List<Long> userIds =
            participantCalculator.getUserIds(taskEntityInfo.getBusinessKey(), taskEntity, participant);
        return userIds;
    }

    /**
     * 委派任务
     */
    private void delegateBizTask(List<Long> userIds) {
        // Delegation needs a task that already has identity links; otherwise it only logs and
        // returns.
        if (taskEntity == null || WfUtils.isEmptyForCollection(taskEntity.getIdentityLinks())) {
            logger.info("task is null or IdentityLinks is empty");
            return;
        }
        String taskModelNumber = taskEntity.getTaskDefinitionKey();
        // With a definition key the model is reloaded from TaskModelService, replacing any bizTask
        // set earlier; without a key, the earlier value is used.
        if (WfUtils.isNotEmpty(taskModelNumber)) {
            bizTask = TaskModelService.create().getTaskModelDefinition(taskModelNumber);
        }
        // Delegation is refused when no model is known or the model disallows it.
        if (bizTask == null || !bizTask.isAllowDelegate()) {
            logger.info(String.format("task[%s] for TM[%s] delegate is disable.", taskEntity.getId(),
                taskEntityInfo.getNumber()));
            return;
        }

        TaskRuntimeService taskRuntimeService = TaskRuntimeService.create();
        taskRuntimeService.delegateBizTask(taskEntity, userIds);
    }

    /**
     * Each listener hook passes the ASSIGN operation value to the biz task listener helper.
     */
    protected void executeBeforeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        BizTaskListenerExecuteHelper.create().executeBeforeHandleBizTaskListener(taskEntity,
            TaskOperation.ASSIGN.getValue(), variables);
    }

    protected void executeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        BizTaskListenerExecuteHelper.create().executeHandleBizTaskListener(taskEntity, TaskOperation.ASSIGN.getValue(),
            variables);
    }

    protected void executeAfterHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        BizTaskListenerExecuteHelper.create().executeAfterHandleBizTaskListener(taskEntity,
            TaskOperation.ASSIGN.getValue(), variables);
    }
}
