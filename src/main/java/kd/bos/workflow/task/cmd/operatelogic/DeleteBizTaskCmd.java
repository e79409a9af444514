/*
 * Runs the delete operation for business tasks on top of the engine's DeleteTaskCmd. It can be
 * entered through execute with a command context, or through executeTaskOperation with a
 * DeleteOperationParam. Both paths end in deleteBizTask, which verifies the tasks, handles them
 * and triggers events, and both then return the inherited batch result. The three listener methods
 * send each task entity to the biz-task listener helper at the before, handle and after stages,
 * always tagged with the delete operation value.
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
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskOperateResult;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.engine.task.operation.TaskOperationInfo;
import kd.bos.workflow.task.cmd.ITaskOperationPlugin;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.exception.TaskErrorCode;
import kd.bos.workflow.task.listeners.BizTaskListenerExecuteHelper;

/**
 * 删除业务任务命令
 */
public class DeleteBizTaskCmd extends DeleteTaskCmd implements Command<BatchOperateResult>, ITaskOperationPlugin {

	/**
	 * Leaves taskIds, userId and the parameter unset, so executeTaskOperation must bind them
	 * before deleteBizTask runs.
	 */
	public DeleteBizTaskCmd() {
		super();
	}

	/**
	 * Binds the same fields as executeTaskOperation, so a command built this way can go straight
	 * through execute.
	 */
	public DeleteBizTaskCmd(DeleteOperationParam deleteOperationParam) {
		this.deleteOperationParam = deleteOperationParam;
		this.taskIds = deleteOperationParam.getTaskIds();
		this.userId = deleteOperationParam.getOperaterId();
		this.taskOperation = TaskOperation.DELETE.getValue();
	}

	@Override
	public BatchOperateResult execute(CommandContext commandContext) {
		deleteBizTask(commandContext);
		return batchOperateResult;
	}

	@Override
	public TaskOperateResult executeTaskOperation(TaskOperationInfo taskOperationInfo) {

		// Copies ids, operator and operation from the parameter into the inherited fields, then
		// deletes within the command context held by Context. Any other TaskOperationInfo type is
		// rejected with a parse error.
		if (taskOperationInfo instanceof DeleteOperationParam) {
			this.deleteOperationParam = (DeleteOperationParam) taskOperationInfo;
			this.taskIds = deleteOperationParam.getTaskIds();
			this.userId = deleteOperationParam.getOperaterId();
			this.taskOperation = TaskOperation.DELETE.getValue();
			deleteBizTask(Context.getCommandContext());
			return batchOperateResult;
		} else {
			throw new KDException(TaskErrorCode.parseTaskModelError());
		}

	}

	private void deleteBizTask(CommandContext commandContext) {

		// Verification comes first, so a failing check stops the call before any task is handled.
		// The error names the delete operation, the comma-joined ids and the verifier's
		// description.
		ResultInfo resultInfo = verifyTaskEntity(commandContext);
		if (!resultInfo.isSuccess()) {
			throw new KDException(TaskErrorCode.verifyNotPassError(), TaskOperation.DELETE.getValue(),
					WfUtils.listToString(taskIds, ","), resultInfo.getDescription());
		}
		handleTaskEntities(commandContext);
		// Events are triggered only after every task has been handled.
		triggerEvent(commandContext);
	}

	protected void executeBeforeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> params) {
		BizTaskListenerExecuteHelper.create().executeBeforeHandleBizTaskListener(taskEntity,
				TaskOperation.DELETE.getValue(), params);
	}

	protected void executeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> params) {
		BizTaskListenerExecuteHelper.create().executeHandleBizTaskListener(taskEntity, TaskOperation.DELETE.getValue(),
				params);
	}

	protected void executeAfterHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> params) {
		BizTaskListenerExecuteHelper.create().executeAfterHandleBizTaskListener(taskEntity,
				TaskOperation.DELETE.getValue(), params);
	}
}
