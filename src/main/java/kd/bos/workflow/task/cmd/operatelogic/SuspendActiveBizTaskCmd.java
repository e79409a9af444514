/*
 * Runs both suspend and activate for business tasks on top of SuspendActiveTaskCmd, and the
 * isSuspendTask flag picks the direction. executeTaskOperation binds a SuspendOperationParam to
 * the inherited fields. suspendBizTask then verifies the tasks and suspends or activates them,
 * leaving the outcome in the inherited batch result. The listener methods forward each entity to
 * the biz-task listener helper at the before, handle and after stages. Each call is tagged with
 * getOperation and carries the params after they pass through buildListenerParams.
 */
package kd.bos.workflow.task.cmd.operatelogic;

import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.ResultInfo;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.SuspendActiveTaskCmd;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskOperateResult;
import kd.bos.workflow.engine.task.operation.SuspendOperationParam;
import kd.bos.workflow.engine.task.operation.TaskOperationInfo;
import kd.bos.workflow.task.cmd.ITaskOperationPlugin;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.exception.TaskErrorCode;
import kd.bos.workflow.task.listeners.BizTaskListenerExecuteHelper;
import kd.bos.workflow.task.model.BizTask;

/**
 * 挂起/激活业务任务命令
 */
public class SuspendActiveBizTaskCmd extends SuspendActiveTaskCmd
		implements Command<BatchOperateResult>, ITaskOperationPlugin {

	private BizTask bizTask;

	/**
	 * TaskOperationCmd hands the class name to the engine, which creates it with this
	 * constructor; executeTaskOperation then binds the parameter.
	 */
	public SuspendActiveBizTaskCmd() {
	}

	/**
	 * Hands the parameter to the parent constructor, instead of copying its fields here as
	 * executeTaskOperation does.
	 */
	public SuspendActiveBizTaskCmd(SuspendOperationParam suspendOperationParam) {
		super(suspendOperationParam);
	}

	protected void executeBeforeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> params) {
		BizTaskListenerExecuteHelper.create().executeBeforeHandleBizTaskListener(taskEntity, getOperation(),
				buildListenerParams(params));
	}

	protected void executeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> params) {
		BizTaskListenerExecuteHelper.create().executeHandleBizTaskListener(taskEntity, getOperation(),
				buildListenerParams(params));
	}

	protected void executeAfterHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> params) {
		BizTaskListenerExecuteHelper.create().executeAfterHandleBizTaskListener(taskEntity, getOperation(),
				buildListenerParams(params));
	}

	@Override
	public TaskOperateResult executeTaskOperation(TaskOperationInfo taskOperationInfo) {
		// Copies reason, direction, operator and ids from the parameter. isSuspendTask must be set
		// here because getOperation reads it to tag every listener call. Other parameter types
		// fail with a parse error.
		if(taskOperationInfo instanceof SuspendOperationParam) {
			this.suspendOperationParam = (SuspendOperationParam)taskOperationInfo;
			this.suspendReason = suspendOperationParam.getSuspendReason();
			this.isSuspendTask = suspendOperationParam.isSuspendTask();
			this.operaterId = suspendOperationParam.getOperaterId();
			this.taskIds = suspendOperationParam.getTaskIds();
			suspendBizTask(Context.getCommandContext());
			return batchOperateResult;
		}else {
			throw new KDException(TaskErrorCode.parseTaskModelError());
		}
	}
	
	private void suspendBizTask(CommandContext commandContext) {

		// A failed verification throws before suspendTasks. The error names the operation, the
		// comma-joined ids and the verifier's description.
		ResultInfo resultInfo = verifyTaskEntity(commandContext);
		if (!resultInfo.isSuccess()) {
			throw new KDException(TaskErrorCode.verifyNotPassError(), getOperationName(),
					WfUtils.listToString(taskIds, ","), resultInfo.getDescription());
		}
		suspendTasks(commandContext);
	}
	
	public String getOperation() {
		// Maps the flag to an operation value: true gives SUSPEND and false gives ACTIVATE, so
		// before and after listeners see which direction ran.
		return isSuspendTask ? TaskOperation.SUSPEND.getValue() : TaskOperation.ACTIVATE.getValue();
	}
}
