/*
 * Completes one or more business-model tasks, either as a direct command, as a task-operation
 * plugin, or as a local compensation run. The two normal entry points copy the request into
 * inherited fields (ids, operator, decision option, audit message, variables), then check the
 * tasks, prepare variables and hand them to the inherited handling. The decision check loads the
 * task model named by the first task's definition key and requires the submitted decision code to
 * match one of its options. Hooks from the parent are replaced so that business-task listeners
 * run, composite and coordinate handling is skipped, and compensation jobs carry the same variable
 * map.
 */
package kd.bos.workflow.task.cmd.operatelogic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.CompleteTaskCmd;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.ResultInfo;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.TaskHelper;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.TaskOperateResult;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.TaskOperationInfo;
import kd.bos.workflow.task.cmd.ITaskOperationPlugin;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.exception.TaskErrorCode;
import kd.bos.workflow.task.job.TaskModelJobHelper;
import kd.bos.workflow.task.listeners.BizTaskListenerExecuteHelper;
import kd.bos.workflow.task.model.BizTask;
import kd.bos.workflow.task.service.TaskModelService;

/**
 * 带业务实体处理任务
 * 
 */
public class CompleteBizTaskCmd extends CompleteTaskCmd implements Command<BatchOperateResult>, ITaskOperationPlugin {

    /**
     * Task model loaded during the decision check and kept as a side effect of that check.
     */
    private BizTask bizTask;

    public CompleteBizTaskCmd(CompleteOperationParam completeOperationParam) {
        this.completeOperationParam = completeOperationParam;
        // Null variables become an empty map, because later steps call put on this map directly.
        variables = completeOperationParam.getVariables() == null ? new HashMap<>() : completeOperationParam.getVariables();
        decOptionNumber = completeOperationParam.getDecOptionNumber();
        auditMessage = completeOperationParam.getAuditMessage();
        userId = completeOperationParam.getOperaterId();
        taskIds = completeOperationParam.getTaskIds();
    }

    public CompleteBizTaskCmd() {

    }

    /**
     * 本地补偿方式任务
     * 
     * @param taskIds 任务id列表
     * @param userId 操作人id
     * @param compensation 是否补偿
     * @param variables 流程变量
     **/
    public CompleteBizTaskCmd(List<Long> taskIds, Long userId, boolean compensation, Map<String, Object> variables) {
        this.taskIds = taskIds;
        this.userId = userId;
        this.compensation = compensation;
        this.variables = variables;
    }

    @Override
    public BatchOperateResult execute(CommandContext commandContext) {
        // Compensation runs the inherited compensation handling and then fires the completion
        // event, and returns null rather than a batch result.
        if (compensation) {
            handleCompensationTasks(commandContext);
            triggerTaskComplateEvent(commandContext);
            return null;
        }
        completeBizTask(commandContext);
        // The inherited batch result field holds the outcome that the inherited handling records
        // for each task.
        return batchOperateResult;
    }

    @Override
    public TaskOperateResult executeTaskOperation(TaskOperationInfo taskOperationInfo) {
        // Same field copying as the parameter constructor, but the command context comes from the
        // current context instead of a parameter. Any other operation type is rejected with a
        // parse error.
        if (taskOperationInfo instanceof CompleteOperationParam) {
            completeOperationParam = (CompleteOperationParam) taskOperationInfo;
            variables = completeOperationParam.getVariables() == null ? new HashMap<>() : completeOperationParam.getVariables();
            decOptionNumber = completeOperationParam.getDecOptionNumber();
            auditMessage = completeOperationParam.getAuditMessage();
            userId = completeOperationParam.getOperaterId();
            taskIds = completeOperationParam.getTaskIds();

            CommandContext commandContext = Context.getCommandContext();
            completeBizTask(commandContext);

            return batchOperateResult;
        }
        throw new KDException(TaskErrorCode.parseTaskModelError());
    }

    private void completeBizTask(CommandContext commandContext) {
        ResultInfo resultInfo = verifyTask();
        if (!resultInfo.isSuccess()) {
            // On failure the error carries the operation name, the task ids joined with commas,
            // and the reason from the check.
            throw new KDException(TaskErrorCode.verifyNotPassError(), TaskOperation.COMPLETE.getValue(), WfUtils.listToString(taskIds, ","), resultInfo.getDescription());
        }

        // Variables are prepared only after the check passes, and handling follows, so a rejected
        // request changes no task.
        setVariables();
        handleTask(commandContext);

    }

    @Override
    protected void executeBeforeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        BizTaskListenerExecuteHelper.create().executeBeforeHandleBizTaskListener(taskEntity, TaskOperation.COMPLETE.getValue(), variables);
    }

    @Override
    protected void executeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        BizTaskListenerExecuteHelper.create().executeHandleBizTaskListener(taskEntity, TaskOperation.COMPLETE.getValue(), variables);
    }

    @Override
    protected void executeAfterHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        BizTaskListenerExecuteHelper.create().executeAfterHandleBizTaskListener(taskEntity, TaskOperation.COMPLETE.getValue(), variables);
    }

    /**
     * 复合任务不做二次处理
     * 
     * @param commandContext
     */
    @Override
    protected void revoteCompositeTask(CommandContext commandContext) {
    }

    @Override
    protected boolean isNeedDealWithCompositeTask() {
        // Returning false keeps the parent from treating these tasks as composite ones.
        return false;
    }

    /**
     * 验证任务是否通过
     * 
     * @return true为验证通过，否则不通过
     */
    @Override
    public ResultInfo verifyTaskDecision() {

        // The check is on unless the variables hold Boolean false under the verify key. A
        // non-Boolean value there leaves it on.
        boolean verifyDecision = true;
        Object verifyObj = variables.get("verify");
        if (verifyObj instanceof Boolean) {
            verifyDecision = (Boolean) verifyObj;
        }
        if (verifyDecision) {
            String decOptionNumber = (String) variables.get("auditNumber");
            boolean find = false;
            // Only the first task's model is read, so every task in the batch is checked against
            // that one model. An empty task list would fail here.
            String taskModelNumber = taskEntitys.get(0).getTaskDefinitionKey();
            bizTask = TaskModelService.create().getTaskModelDefinition(taskModelNumber);
            if (bizTask != null) {

                List<DecisionOption> decisionOptions = bizTask.getDecisionOptions();
                for (DecisionOption decision : decisionOptions) {
                    // Codes match ignoring case, and the stored code is then replaced by the
                    // model's own spelling. For example, input consent against option Consent
                    // stores Consent, plus that option's scene, name and audit type.
                    if (decOptionNumber != null && decOptionNumber.equalsIgnoreCase(decision.getNumber())) {
                        variables.put("auditNumber", decision.getNumber());
                        variables.put("decisionscene", decision.getDecisionScene());
                        variables.put("auditName", decision.getName());
                        variables.put("auditType", decision.getAuditType());
                        find = true;
                        break;
                    }
                }
            }
            // A missing model, no matching option, or an empty code all give a failed result.
            if (!find || WfUtils.isEmpty(decOptionNumber)) {
                // 决策项编码为空或未匹配到节点上配置的决策项
                return new ResultInfo(false, ResManager.loadKDString("传入的决策项编码非法，必须和节点决策项中配置的编码一致。", "CompleteBizTaskCmd_0", "bos-wf-task"));
            }
        }
        return new ResultInfo(true);
    }

    @Override
    protected void planBatchCompensationTaskJob(List<TaskEntity> taskEntities) {
        // The compensation job gets the same variable map this command built, so decision values
        // travel with it.
        TaskModelJobHelper.create().planBatchCompensationBizTaskJob(taskEntities, variables);
    }

    @Override
    protected void dealUndealCoordindateTask(CommandContext commandContext, TaskHelper taskHelper, List<TaskEntity> taskEntitys) {
    }

    @Override
    protected Map<String, Object> getHandleTaskParameters(TaskInfo taskInfo) {
        // The shared variable map is marked as compensation and returned itself, so these writes
        // stay visible to the command. The audit name is taken from the value stored under the
        // audit message key.
        variables.put("taskCompensation", true);
        variables.put("terminal", variables.get("terminal"));
        variables.put("auditName", variables.get("auditMessage"));
        variables.put("auditNumber", variables.get("auditNumber"));
        return variables;
    }
}
