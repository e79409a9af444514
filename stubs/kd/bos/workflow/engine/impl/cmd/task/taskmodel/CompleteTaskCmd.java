// Stand-in for the workflow engine: the template of task completion. verifyTask loads the tasks,
// fills the decision variables and asks verifyTaskDecision; handleTask runs the before hook,
// records the decision and defers the rest to planBatchCompensationTaskJob; the compensation
// (handleCompensationTasks) runs the handle hook, ends the task and runs the after hook.
package kd.bos.workflow.engine.impl.cmd.task.taskmodel;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.TaskHelper;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;

public abstract class CompleteTaskCmd extends HandleTask {

    protected CompleteOperationParam completeOperationParam;
    protected Map<String, Object> variables;
    protected String decOptionNumber;
    protected String auditMessage;
    protected Long userId;
    protected boolean compensation;

    protected ResultInfo verifyTask() {
        ResultInfo resultInfo = verifyTaskEntity(Context.getCommandContext());
        if (!resultInfo.isSuccess()) {
            return resultInfo;
        }
        variables.put("auditNumber", decOptionNumber);
        variables.put("auditMessage", auditMessage);
        variables.put("auditUserId", userId);
        return verifyTaskDecision();
    }

    public ResultInfo verifyTaskDecision() {
        return new ResultInfo(true);
    }

    /**
     * The decision goes onto each task, where the handling reads it.
     */
    protected void setVariables() {
        for (TaskEntity taskEntity : taskEntitys) {
            taskEntity.getDynamicObject().set("auditnumber", variables.get("auditNumber"));
            taskEntity.getDynamicObject().set("auditmessage", variables.get("auditMessage"));
        }
    }

    protected void handleTask(CommandContext commandContext) {
        for (TaskEntity taskEntity : taskEntitys) {
            executeBeforeHandleTaskListeners(taskEntity, variables);
            taskEntity.setAssigneeId(userId);
            taskEntity.setHandleState("handled");
            commandContext.getTaskEntityManager().update(taskEntity);
            batchOperateResult.addResult(new OperateResult(taskEntity.getId(), taskEntity.getBillNo(), true, null));
        }
        if (isNeedDealWithCompositeTask()) {
            revoteCompositeTask(commandContext);
        }
        dealUndealCoordindateTask(commandContext, commandContext.getProcessEngineConfiguration().getTaskHelper(), taskEntitys);
        planBatchCompensationTaskJob(taskEntitys);
    }

    /**
     * Finishes the tasks whose completion was deferred; a task no longer running is skipped.
     */
    protected void handleCompensationTasks(CommandContext commandContext) {
        TaskHelper taskHelper = commandContext.getProcessEngineConfiguration().getTaskHelper();
        for (Long taskId : taskIds) {
            TaskEntity taskEntity = commandContext.getTaskEntityManager().findById(taskId);
            if (taskEntity == null) {
                continue;
            }
            Map<String, Object> params = getHandleTaskParameters(taskEntity);
            executeHandleTaskListeners(taskEntity, params);
            Long handlerId = taskEntity.getAssigneeId() != null ? taskEntity.getAssigneeId() : userId;
            taskHelper.endTask(taskEntity, handlerId, "completed", params);
            executeAfterHandleTaskListeners(taskEntity, params);
        }
    }

    protected void triggerTaskComplateEvent(CommandContext commandContext) {
        logger.info(String.format("tasks %s completed", taskIds));
    }

    /**
     * Composite tasks are not modelled by this stand-in.
     */
    protected void revoteCompositeTask(CommandContext commandContext) {
    }

    protected boolean isNeedDealWithCompositeTask() {
        return true;
    }

    protected void dealUndealCoordindateTask(CommandContext commandContext, TaskHelper taskHelper, List<TaskEntity> taskEntitys) {
    }

    protected void planBatchCompensationTaskJob(List<TaskEntity> taskEntities) {
    }

    protected Map<String, Object> getHandleTaskParameters(TaskInfo taskInfo) {
        return variables;
    }
}
