// Stand-in for the workflow engine: suspending or activating tasks; a task is marked
// "suspended" with the reason, or "active" again, between the listener hooks.
package kd.bos.workflow.engine.impl.cmd.task.taskmodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.operation.SuspendOperationParam;

public class SuspendActiveTaskCmd extends HandleTask implements Command<BatchOperateResult> {

    protected SuspendOperationParam suspendOperationParam;
    protected String suspendReason;
    protected boolean isSuspendTask;
    protected Long operaterId;

    public SuspendActiveTaskCmd() {
    }

    public SuspendActiveTaskCmd(SuspendOperationParam suspendOperationParam) {
        this.suspendOperationParam = suspendOperationParam;
        this.suspendReason = suspendOperationParam.getSuspendReason();
        this.isSuspendTask = suspendOperationParam.isSuspendTask();
        this.operaterId = suspendOperationParam.getOperaterId();
        this.taskIds = suspendOperationParam.getTaskIds();
    }

    @Override
    public BatchOperateResult execute(CommandContext commandContext) {
        if (verifyTaskEntity(commandContext).isSuccess()) {
            suspendTasks(commandContext);
        }
        return batchOperateResult;
    }

    protected void suspendTasks(CommandContext commandContext) {
        for (TaskEntity taskEntity : taskEntitys) {
            Map<String, Object> params = new HashMap<>();
            executeBeforeHandleTaskListeners(taskEntity, params);
            taskEntity.getDynamicObject().set("suspensionstate", isSuspendTask ? "suspended" : "active");
            taskEntity.getDynamicObject().set("suspendreason", isSuspendTask ? suspendReason : null);
            commandContext.getTaskEntityManager().update(taskEntity);
            executeHandleTaskListeners(taskEntity, params);
            executeAfterHandleTaskListeners(taskEntity, params);
            batchOperateResult.addResult(new OperateResult(taskEntity.getId(), taskEntity.getBillNo(), true, null));
        }
    }

    protected String getOperationName() {
        return isSuspendTask ? "suspend" : "activate";
    }

    protected Map<String, Object> buildListenerParams(Map<String, Object> params) {
        params.put("suspendReason", suspendReason);
        params.put("operaterId", operaterId);
        return params;
    }
}
