/*
 * Closes business tasks by reusing DeleteTaskCmd's verify-then-handle flow, with per-task handling
 * replaced by a skip through the engine's TaskHelper. Both entry points, the constructor with
 * execute and executeTaskOperation, set the delete parameter, task ids, operator and the CLOSE
 * operation value before closeBizTask runs. A failed verification throws a KDException before any
 * task is handled and before the event is triggered. The listener hooks send the CLOSE operation
 * value to the biz task listener helper.
 */
package kd.bos.workflow.task.cmd.operatelogic;

import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.DeleteTaskCmd;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.ResultInfo;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.TaskHelper;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskOperateResult;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.engine.task.operation.TaskOperationInfo;
import kd.bos.workflow.task.cmd.ITaskOperationPlugin;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.exception.TaskErrorCode;
import kd.bos.workflow.task.listeners.BizTaskListenerExecuteHelper;

/**
 * 业务任务关闭命令。
 */
public class CloseBizTaskCmd extends DeleteTaskCmd implements Command<BatchOperateResult>, ITaskOperationPlugin {

    /**
     * No-argument form for plugin use; executeTaskOperation fills the fields.
     */
    public CloseBizTaskCmd() {}

    public CloseBizTaskCmd(DeleteOperationParam deleteOperationParam) {
        this.deleteOperationParam = deleteOperationParam;
        this.taskIds = deleteOperationParam.getTaskIds();
        this.userId = deleteOperationParam.getOperaterId();
        // Setting CLOSE here makes the verification error text below name the close operation.
        this.taskOperation = TaskOperation.CLOSE.getValue();
    }

    @Override
    public BatchOperateResult execute(CommandContext commandContext) {
        closeBizTask(commandContext);
        // Returns the inherited batch result field.
        return batchOperateResult;
    }

    @Override
    public TaskOperateResult executeTaskOperation(TaskOperationInfo taskOperationInfo) {
        // Only a DeleteOperationParam is accepted; other operation info is rejected with a parse
        // error.
        if (!(taskOperationInfo instanceof DeleteOperationParam)) {
            throw new KDException(TaskErrorCode.parseTaskModelError());
        }
        this.deleteOperationParam = (DeleteOperationParam)taskOperationInfo;
        this.taskIds = deleteOperationParam.getTaskIds();
        this.userId = deleteOperationParam.getOperaterId();
        this.taskOperation = TaskOperation.CLOSE.getValue();
        // Runs in the thread's current command context rather than one passed in.
        closeBizTask(Context.getCommandContext());
        return batchOperateResult;
    }

    private void closeBizTask(CommandContext commandContext) {

        // Verification runs before any task is handled.
        ResultInfo resultInfo = verifyTaskEntity(commandContext);

        if (resultInfo.isSuccess()) {
            handleTaskEntities(commandContext);
        } else {
            // The error text carries the verification's description as the reason.
            throw new KDException(TaskErrorCode.verifyNotPassError(), taskOperation,
                WfUtils.listToString(taskIds, ","), resultInfo.getDescription());
        }

        // The event is triggered only after verification passes and the tasks are handled.
        triggerEvent(commandContext);
    }

    /**
     * Overrides the parent's per-task handling: the task is skipped on behalf of userId, with null
     * as the third argument.
     */
    protected void handleTaskInfo(CommandContext commandContext, TaskEntity taskEntity) {
        TaskHelper taskHelper = commandContext.getProcessEngineConfiguration().getTaskHelper();
        taskHelper.skipTask(taskEntity, userId, null);
    }

    /**
     * Each listener hook passes the CLOSE operation value to the biz task listener helper.
     */
    protected void executeBeforeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        BizTaskListenerExecuteHelper.create().executeBeforeHandleBizTaskListener(taskEntity,
            TaskOperation.CLOSE.getValue(), variables);
    }

    protected void executeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        BizTaskListenerExecuteHelper.create().executeHandleBizTaskListener(taskEntity, TaskOperation.CLOSE.getValue(),
            variables);
    }

    protected void executeAfterHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        BizTaskListenerExecuteHelper.create().executeAfterHandleBizTaskListener(taskEntity,
            TaskOperation.CLOSE.getValue(), variables);
    }
}
