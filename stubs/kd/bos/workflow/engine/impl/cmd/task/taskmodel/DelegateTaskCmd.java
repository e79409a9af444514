// Stand-in for the workflow engine: delegating a task; each user gets a participant link owned
// by the task's participant (its assignee, else its first participant), pointing at that
// participant's link.
package kd.bos.workflow.engine.impl.cmd.task.taskmodel;

import java.util.List;

import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;

public abstract class DelegateTaskCmd extends HandleTask implements Command<BatchOperateResult> {

    protected TaskEntity taskEntity;
    protected List<Long> userIds;

    @Override
    public BatchOperateResult execute(CommandContext commandContext) {
        IdentityLinkEntity owner = null;
        for (IdentityLinkEntity link : taskEntity.getIdentityLinks()) {
            if ("participant".equals(link.getType()) && link.getDelegateId() == null
                && (owner == null || link.getUserId().equals(taskEntity.getAssigneeId()))) {
                owner = link;
            }
        }
        if (owner == null) {
            batchOperateResult.addResult(new OperateResult(taskEntity.getId(), taskEntity.getBillNo(), false, "task has no participant"));
            return batchOperateResult;
        }
        IdentityLinkEntityManager manager = (IdentityLinkEntityManager) commandContext.getEntityManager(IdentityLinkEntityManager.class);
        for (Long userId : userIds) {
            IdentityLinkEntity link = new IdentityLinkEntity();
            link.setTaskId(taskEntity.getId());
            link.setUserId(userId);
            link.setType("participant");
            link.setOwnerId(owner.getUserId());
            link.setDelegateId(owner.getId());
            link.setDisplay(true);
            manager.insert(link);
        }
        batchOperateResult.addResult(new OperateResult(taskEntity.getId(), taskEntity.getBillNo(), true, null));
        return batchOperateResult;
    }
}
