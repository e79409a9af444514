// Stand-in for the workflow engine: transferring tasks. A transfer passes the operator's
// participant link to the transferer; an administrator's transfer replaces the participants
// with the given users. Each transfer is written to the handling log, whose job the job manager
// of the running command creates.
package kd.bos.workflow.engine.impl.cmd.task.taskmodel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.MemoryStore;
import kd.bos.workflow.engine.impl.asyncexecutor.JobManager;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;
import kd.bos.workflow.engine.task.operation.UpdateParticipantParam;

public abstract class TransferTaskCmd extends HandleTask {

    protected TransferOperationParam transferOperationParam;
    protected UpdateParticipantParam updateParticipantParam;
    protected Long transfererId;
    protected String transferOpinion;
    protected boolean transferSubscribe;
    protected Long ownerId;
    protected List<Long> particpationIds;
    protected boolean isAdminTransfer;

    /**
     * Besides loading the tasks: a transfer needs a transferer and the operator among each task's
     * participants; an administrator's transfer needs the new participants.
     */
    @Override
    protected ResultInfo verifyTaskEntity(CommandContext commandContext) {
        ResultInfo resultInfo = super.verifyTaskEntity(commandContext);
        if (!resultInfo.isSuccess()) {
            return resultInfo;
        }
        if (isAdminTransfer) {
            return particpationIds == null || particpationIds.isEmpty() ? new ResultInfo(false, "participantIds is empty") : resultInfo;
        }
        if (transfererId == null) {
            return new ResultInfo(false, "transferer is empty");
        }
        for (TaskEntity taskEntity : taskEntitys) {
            if (findParticipantLink(taskEntity, ownerId) == null) {
                batchOperateResult.addResult(new OperateResult(taskEntity.getId(), taskEntity.getBillNo(), false, ownerId + " is not a participant"));
                return new ResultInfo(false, ownerId + " is not a participant of task " + taskEntity.getId());
            }
        }
        return resultInfo;
    }

    protected void transferTaskEntities(CommandContext commandContext) {
        IdentityLinkEntityManager manager = (IdentityLinkEntityManager) commandContext.getEntityManager(IdentityLinkEntityManager.class);
        for (TaskEntity taskEntity : taskEntitys) {
            Map<String, Object> params = new HashMap<>();
            executeBeforeHandleTaskListeners(taskEntity, params);
            if (isAdminTransfer) {
                for (IdentityLinkEntity link : taskEntity.getIdentityLinks()) {
                    if ("participant".equals(link.getType())) {
                        manager.delete(link);
                    }
                }
                taskEntity.addUserIdentityLinks(particpationIds, "participant");
            } else {
                IdentityLinkEntity link = findParticipantLink(taskEntity, ownerId);
                link.setUserId(transfererId);
                manager.update(link);
            }
            executeHandleTaskListeners(taskEntity, params);
            writeHandleLog(commandContext, taskEntity);
            transferCompositeTask(commandContext, taskEntity);
            updateHitaskInstPresentAssignee(commandContext, taskEntity);
            executeAfterHandleTaskListeners(taskEntity, params);
            batchOperateResult.addResult(new OperateResult(taskEntity.getId(), taskEntity.getBillNo(), true, null));
        }
    }

    private void writeHandleLog(CommandContext commandContext, TaskEntity taskEntity) {
        TaskHandleLogEntity handleLog = new TaskHandleLogEntity();
        handleLog.setTaskId(taskEntity.getId());
        handleLog.getDynamicObject().set("type", "transfer");
        handleLog.getDynamicObject().set("ownerid", ownerId);
        handleLog.getDynamicObject().set("assigneeids", isAdminTransfer ? String.valueOf(particpationIds) : String.valueOf(transfererId));
        handleLog.getDynamicObject().set("opinion", transferOpinion);
        handleLog.getDynamicObject().set("createdate", new Date());
        MemoryStore.save(handleLog.getDynamicObject());
        JobManager jobManager = commandContext.getJobManager();
        jobManager.scheduleAsyncJob(jobManager.createTaskTransferHandler(handleLog));
    }

    private IdentityLinkEntity findParticipantLink(TaskEntity taskEntity, Long userId) {
        for (IdentityLinkEntity link : taskEntity.getIdentityLinks()) {
            if ("participant".equals(link.getType()) && link.getUserId().equals(userId)) {
                return link;
            }
        }
        return null;
    }

    protected void triggerTransferEvent(CommandContext commandContext) {
        logger.info(String.format("tasks %s transferred", taskIds));
    }

    protected void transferCompositeTask(CommandContext commandContext, TaskEntity taskEntity) {
    }

    protected void updateHitaskInstPresentAssignee(CommandContext commandContext, TaskEntity task) {
    }

    protected void buildListenerParams(Map<String, Object> params) {
        params.put("transfererId", transfererId);
        params.put("ownerId", ownerId);
        params.put("transferOpinion", transferOpinion);
        params.put("participantIds", particpationIds);
    }
}
