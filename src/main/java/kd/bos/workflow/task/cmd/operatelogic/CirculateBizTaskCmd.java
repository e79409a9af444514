/*
 * Circulates business tasks to a set of users when invoked through executeTaskOperation. It copies
 * the circulate parameter's users, message, operator and task ids into the inherited fields,
 * removes duplicate users, verifies the tasks, circulates them and triggers the circulate event.
 * The inherited CirculateTaskCmd methods do the verification, circulation and event work. When run
 * as a command, execute does nothing and returns null, and the three listener hooks have empty
 * bodies.
 */
package kd.bos.workflow.task.cmd.operatelogic;

import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.exception.KDException;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.CirculateTaskCmd;
import kd.bos.workflow.engine.impl.cmd.task.taskmodel.ResultInfo;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskOperateResult;
import kd.bos.workflow.engine.task.operation.CirculateOperationParam;
import kd.bos.workflow.engine.task.operation.TaskOperationInfo;
import kd.bos.workflow.task.cmd.ITaskOperationPlugin;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.exception.TaskErrorCode;
import kd.bos.workflow.task.model.BizTask;

/**
 * 业务任务传阅命令。
 */
public class CirculateBizTaskCmd extends CirculateTaskCmd implements Command<BatchOperateResult>, ITaskOperationPlugin {

    private BizTask bizTask;

    public CirculateBizTaskCmd() {}

    /**
     * Passes the parameter and the auto flag to the parent constructor; executeTaskOperation later
     * overwrites the fields from its own argument.
     */
    public CirculateBizTaskCmd(CirculateOperationParam circulateOperationParam, boolean isAutoCirculate) {
        super(circulateOperationParam, isAutoCirculate);
    }

    @Override
    public BatchOperateResult execute(CommandContext commandContext) {
        // Does no work; circulation runs only through executeTaskOperation.
        return null;
    }

    @Override
    public TaskOperateResult executeTaskOperation(TaskOperationInfo taskOperationInfo) {
        // Only a CirculateOperationParam is accepted; other operation info is rejected with a
        // parse error.
        if (!(taskOperationInfo instanceof CirculateOperationParam)) {
            throw new KDException(TaskErrorCode.parseTaskModelError());
        }
        this.circulateOperationParam = (CirculateOperationParam)taskOperationInfo;
        this.circulateUserIds = circulateOperationParam.getCirculateUserIds();
        this.circulateMsg = circulateOperationParam.getCirculateMsg();
        this.operaterId = circulateOperationParam.getOperaterId();
        this.taskIds = circulateOperationParam.getTaskIds();
        if (circulateUserIds != null) {
            // Duplicates are removed in order, e.g. [3, 4, 3] becomes [3, 4]; a null list is left
            // null.
            circulateUserIds = circulateUserIds.stream().distinct().collect(Collectors.toList());
        }
        circulateBizTask(Context.getCommandContext());
        // Returns the inherited batch result field.
        return batchOperateResult;
    }

    private void circulateBizTask(CommandContext commandContext) {
        // A failed check throws with the task ids joined by commas and the verification
        // description, so nothing is circulated and no event fires.
        ResultInfo resultInfo = verifyTaskEntity(commandContext);
        if (resultInfo.isSuccess()) {
            circulateTasks(commandContext);
        } else {
            throw new KDException(TaskErrorCode.verifyNotPassError(), TaskOperation.CIRCULATE.getValue(),
                WfUtils.listToString(taskIds, ","), resultInfo.getDescription());
        }

        // The circulate event is triggered only after a successful circulation.
        triggerCirculateEvent(commandContext);
    }

    /**
     * The three hook overrides have empty bodies and replace the parent's listener hooks for this
     * operation.
     */
    protected void executeBeforeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        // do nothing
    }

    protected void executeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        // do nothing
    }

    protected void executeAfterHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> variables) {
        // do nothing
    }
}
