// Stand-in for the workflow engine: the template of task deletion. handleTaskEntities runs, for
// each verified task, the before and handle hooks, handleTaskInfo (the task is removed) and the
// after hook.
package kd.bos.workflow.engine.impl.cmd.task.taskmodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;

public abstract class DeleteTaskCmd extends HandleTask {

    protected DeleteOperationParam deleteOperationParam;
    protected Long userId;
    protected String taskOperation;

    protected void handleTaskEntities(CommandContext commandContext) {
        for (TaskEntity taskEntity : taskEntitys) {
            Map<String, Object> params = new HashMap<>();
            params.put("operation", taskOperation);
            params.put("auditUserId", userId);
            executeBeforeHandleTaskListeners(taskEntity, params);
            executeHandleTaskListeners(taskEntity, params);
            handleTaskInfo(commandContext, taskEntity);
            executeAfterHandleTaskListeners(taskEntity, params);
            batchOperateResult.addResult(new OperateResult(taskEntity.getId(), taskEntity.getBillNo(), true, null));
        }
    }

    protected void handleTaskInfo(CommandContext commandContext, TaskEntity taskEntity) {
        commandContext.getProcessEngineConfiguration().getTaskHelper().deleteTask(taskEntity.getId());
    }

    protected void triggerEvent(CommandContext commandContext) {
        logger.info(String.format("tasks %s: %s", taskIds, taskOperation));
    }
}
