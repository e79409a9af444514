/*
 * Runs each business-task operation as an engine command on the commandExecutor inherited from
 * ServiceImpl. Operations other than delegate, hide and reactivate build a TaskOperationCmd from a
 * TaskOperation value and the caller's parameter, while delegate uses DelegateBizTaskCmd. Every
 * method except hide and reactivate sets the thread-bound ThreadTruck value "separateStorageKey"
 * to "taskModle" while the command runs. Afterwards it puts back the value the caller had, so
 * commands use the task-model storage key and outer code keeps its own.
 */
package kd.bos.workflow.task.service.impl;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.engine.impl.ServiceImpl;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.CirculateOperationParam;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.engine.task.operation.SuspendOperationParam;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;
import kd.bos.workflow.engine.task.operation.UpdateParticipantParam;
import kd.bos.workflow.task.cmd.operatelogic.DelegateBizTaskCmd;
import kd.bos.workflow.task.cmd.operatelogic.TaskOperationCmd;
import kd.bos.workflow.task.cmd.task.HideTaskCmd;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.job.asyncexecutor.cmd.MoveTaskDeadletterJobToExecuteJobCmd;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class TaskRuntimeServiceImpl extends ServiceImpl implements TaskRuntimeService {

    private static Log logger = LogFactory.getLog(TaskRuntimeServiceImpl.class);

    public TaskRuntimeServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @Override
    public TaskInfo createBizTask(TaskEntityInfo taskEntityInfo) {
        // 执行时指定分库标识，同时记录原参数，执行结束后重设回去
        Object variable = ThreadTruck.get("separateStorageKey");
        // The caller's value was read before the override because the finally block removes the
        // key outright. Without that saved copy, an outer caller's storage key would be lost after
        // this call.
        try {
            ThreadTruck.put("separateStorageKey", "taskModle");
            // For CREATE the command's result is cast to TaskInfo; the other operations cast it to
            // BatchOperateResult.
            return (TaskInfo) this.commandExecutor.execute(new TaskOperationCmd(TaskOperation.CREATE, taskEntityInfo));
        } finally {
            // This runs even when the command throws, so the override never outlives this call.
            // Removing the key first and re-putting only a non-null saved value leaves the key
            // absent, not null, when the caller had none.
            ThreadTruck.remove("separateStorageKey");
            if (variable != null) {
                ThreadTruck.put("separateStorageKey", variable);
            }
        }
    }

    @Override
    public BatchOperateResult completeBizTask(CompleteOperationParam completeOperationParam) {
        // The same save, override and restore sequence as createBizTask; only the operation and
        // the parameter differ.
        Object variable = ThreadTruck.get("separateStorageKey");
        try {
            ThreadTruck.put("separateStorageKey", "taskModle");
            return (BatchOperateResult) this.commandExecutor
                .execute(new TaskOperationCmd(TaskOperation.COMPLETE, completeOperationParam));
        } finally {
            ThreadTruck.remove("separateStorageKey");
            if (variable != null) {
                ThreadTruck.put("separateStorageKey", variable);
            }
        }
    }

    @Override
    public BatchOperateResult deleteBizTask(DeleteOperationParam deleteOperationParam) {
        Object variable = ThreadTruck.get("separateStorageKey");
        try {
            ThreadTruck.put("separateStorageKey", "taskModle");
            return (BatchOperateResult) this.commandExecutor.execute(new TaskOperationCmd(TaskOperation.DELETE, deleteOperationParam));
        } finally {
            ThreadTruck.remove("separateStorageKey");
            if (variable != null) {
                ThreadTruck.put("separateStorageKey", variable);
            }
        }
    }

    @Override
    public BatchOperateResult closeBizTask(DeleteOperationParam deleteOperationParam) {
        Object variable = ThreadTruck.get("separateStorageKey");
        try {
            // Close takes the same DeleteOperationParam as delete, and TaskOperation.CLOSE is what
            // separates the two.
            ThreadTruck.put("separateStorageKey", "taskModle");
            return (BatchOperateResult) this.commandExecutor.execute(new TaskOperationCmd(TaskOperation.CLOSE, deleteOperationParam));
        } finally {
            ThreadTruck.remove("separateStorageKey");
            if (variable != null) {
                ThreadTruck.put("separateStorageKey", variable);
            }
        }
    }

    @Override
    public BatchOperateResult transferBizTask(TransferOperationParam transferOperationParam) {
        Object variable = ThreadTruck.get("separateStorageKey");
        try {
            ThreadTruck.put("separateStorageKey", "taskModle");
            return (BatchOperateResult) this.commandExecutor.execute(new TaskOperationCmd(TaskOperation.TRANSFER, transferOperationParam));
        } finally {
            ThreadTruck.remove("separateStorageKey");
            if (variable != null) {
                ThreadTruck.put("separateStorageKey", variable);
            }
        }
    }

    @Override
    public BatchOperateResult updateParticipant(UpdateParticipantParam updateParticipantParam) {
        Object variable = ThreadTruck.get("separateStorageKey");
        try {
            // Participant replacement runs as TaskOperation.TRANSFER, with an
            // UpdateParticipantParam in place of a TransferOperationParam.
            ThreadTruck.put("separateStorageKey", "taskModle");
            return (BatchOperateResult) this.commandExecutor
                .execute(new TaskOperationCmd(TaskOperation.TRANSFER, updateParticipantParam));
        } finally {
            ThreadTruck.remove("separateStorageKey");
            if (variable != null) {
                ThreadTruck.put("separateStorageKey", variable);
            }
        }
    }

    @Override
    public BatchOperateResult assignBizTask(TaskEntity taskEntity, TaskEntityInfo taskEntityInfo) {
        Object variable = ThreadTruck.get("separateStorageKey");
        try {
            ThreadTruck.put("separateStorageKey", "taskModle");
            // TaskOperationCmd takes the info before the entity, the reverse of this method's
            // parameter order.
            return (BatchOperateResult) this.commandExecutor
                .execute(new TaskOperationCmd(TaskOperation.ASSIGN, taskEntityInfo, taskEntity));
        } finally {
            ThreadTruck.remove("separateStorageKey");
            if (variable != null) {
                ThreadTruck.put("separateStorageKey", variable);
            }
        }
    }

    @Override
    public BatchOperateResult circulateBizTask(CirculateOperationParam circulateOperationParam) {
        Object variable = ThreadTruck.get("separateStorageKey");
        try {
            ThreadTruck.put("separateStorageKey", "taskModle");
            return (BatchOperateResult) this.commandExecutor
                .execute(new TaskOperationCmd(TaskOperation.CIRCULATE, circulateOperationParam));
        } finally {
            ThreadTruck.remove("separateStorageKey");
            if (variable != null) {
                ThreadTruck.put("separateStorageKey", variable);
            }
        }
    }

    @Override
    public BatchOperateResult suspendBizTask(SuspendOperationParam suspendOperationParam) {
        Object variable = ThreadTruck.get("separateStorageKey");
        try {
            ThreadTruck.put("separateStorageKey", "taskModle");
            return (BatchOperateResult) this.commandExecutor.execute(new TaskOperationCmd(TaskOperation.SUSPEND, suspendOperationParam));
        } finally {
            ThreadTruck.remove("separateStorageKey");
            if (variable != null) {
                ThreadTruck.put("separateStorageKey", variable);
            }
        }
    }

    @Override
    public BatchOperateResult activateBizTask(SuspendOperationParam suspendOperationParam) {
        Object variable = ThreadTruck.get("separateStorageKey");
        try {
            ThreadTruck.put("separateStorageKey", "taskModle");
            // Activate reuses SuspendOperationParam, and TaskOperation.ACTIVATE is what separates
            // it from suspend.
            return (BatchOperateResult) this.commandExecutor
                .execute(new TaskOperationCmd(TaskOperation.ACTIVATE, suspendOperationParam));
        } finally {
            ThreadTruck.remove("separateStorageKey");
            if (variable != null) {
                ThreadTruck.put("separateStorageKey", variable);
            }
        }
    }

    @Override
    public BatchOperateResult delegateBizTask(TaskEntity taskEntity, List<Long> userIds) {
        Object variable = ThreadTruck.get("separateStorageKey");
        try {
            ThreadTruck.put("separateStorageKey", "taskModle");
            // Delegation has its own command instead of a TaskOperation value, and its result is
            // returned without a cast.
            return this.commandExecutor.execute(new DelegateBizTaskCmd(taskEntity, userIds));
        } finally {
            ThreadTruck.remove("separateStorageKey");
            if (variable != null) {
                ThreadTruck.put("separateStorageKey", variable);
            }
        }
    }

    @Override
    public void hideTaskCmd(List<Long> taskIds){
        // No storage key is set here, so the command runs with whatever separateStorageKey the
        // calling thread already holds, if any.
        commandExecutor.execute(new HideTaskCmd(taskIds));
    }

    @Override
    public void activeSuspendTaskById(Long deadLetterJobId){
        // This also runs under the caller's storage key; the dead-letter job id goes straight to
        // the command.
        this.commandExecutor.execute(new MoveTaskDeadletterJobToExecuteJobCmd(deadLetterJobId));
    }
}
