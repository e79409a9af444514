/*
 * Delegates a business-model task to other users. It stores the task and target users in inherited
 * fields and then runs the parent's delegation unchanged.
 */
package kd.bos.workflow.task.cmd.operatelogic;

import java.util.List;

import kd.bos.workflow.engine.impl.cmd.task.taskmodel.DelegateTaskCmd;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.task.BatchOperateResult;

/**
 * 带业务实体的任务转办命令
 * 
 */
public class DelegateBizTaskCmd extends DelegateTaskCmd implements Command<BatchOperateResult> {

    /**
     * The task entity and target user ids go straight into the parent's fields, which its
     * delegation logic reads.
     */
    public DelegateBizTaskCmd(TaskEntity taskEntity, List<Long> userIds) {
        this.taskEntity = taskEntity;
        this.userIds = userIds;
    }

    @Override
    public BatchOperateResult execute(CommandContext commandContext) {
        // No business-specific step is added, so the result is exactly the parent's batch result.
        return super.execute(commandContext);
    }
}
