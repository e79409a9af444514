// Stand-in for the workflow engine: its message service. It keeps the to-dos of each task per
// user and the messages sent, and plans the to-do, to-do check and message jobs through the job
// manager of the running command (the check timer is stored in the timer table it was made for).
// The to-dos are given when their jobs run (ToDoJobHandler).
package kd.bos.workflow.engine.msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.workflow.bpmn.model.MessageSendModel;
import kd.bos.workflow.engine.impl.asyncexecutor.JobManager;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;

public class MessageService {

    private final Map<Long, Set<Long>> toDos = new HashMap<>();

    private final List<MessageInfo> sentMessages = new ArrayList<>();

    /**
     * Plans a to-do for each displayed user of the task, and its check.
     */
    public synchronized void createToDo(Long taskId) {
        TaskEntity task = Context.getCommandContext().getTaskEntityManager().findById(taskId);
        ToDoInfo toDo = new ToDoInfo();
        toDo.setTaskId(taskId);
        toDo.setUserIds(getShownUserIds(task));
        toDo.setTitle(task.getSubject() == null ? null : task.getSubject().getLocaleValue());
        MessageContext ctx = getMessageContext(task);
        JobManager jobManager = Context.getCommandContext().getJobManager();
        jobManager.scheduleAsyncJob(jobManager.createToDoJob(ctx, toDo, ""));
        TimerJobEntity checkTimer = jobManager.createTimeJobForCheckToDoJob(ctx, toDo, "");
        ((TimerJobEntityManager) Context.getCommandContext().getEntityManagerByEntityNumber(
            checkTimer.getDynamicObject().getEntityName())).insert(checkTimer);
    }

    /** The users a task is shown to (its displayed links), each once. */
    public List<Long> getShownUserIds(TaskEntity task) {
        List<Long> userIds = new ArrayList<>();
        for (IdentityLinkEntity link : task.getIdentityLinks()) {
            if (link.isDisplay() && !userIds.contains(link.getUserId())) {
                userIds.add(link.getUserId());
            }
        }
        return userIds;
    }

    public synchronized void sendToDo(Long taskId, List<Long> userIds) {
        toDos.computeIfAbsent(taskId, id -> new LinkedHashSet<>()).addAll(userIds);
    }

    /**
     * After a transfer: the to-do of each holder the task is no longer shown to goes to the users
     * it is shown to.
     */
    public synchronized void moveToDos(TaskEntity task) {
        Set<Long> users = toDos.get(task.getId());
        List<Long> shown = getShownUserIds(task);
        if (users != null && users.removeIf(userId -> !shown.contains(userId))) {
            users.addAll(shown);
        }
    }

    public synchronized void deleteToDo(Long taskId, List<Long> userIds, boolean deleteAll) {
        Set<Long> users = toDos.get(taskId);
        if (users != null) {
            if (deleteAll) {
                users.clear();
            } else {
                users.removeAll(userIds);
            }
        }
    }

    public synchronized Set<Long> getToDoUserIds(Long taskId) {
        Set<Long> users = toDos.get(taskId);
        return users == null ? new LinkedHashSet<>() : new LinkedHashSet<>(users);
    }

    /**
     * Sends each message setting to its receivers, as a message job of the running command.
     */
    public synchronized void sendMessageForNode(TaskEntity taskEntity, String nodeNumber, List<MessageSendModel> sendModels, String eventName) {
        MessageContext ctx = getMessageContext(taskEntity);
        JobManager jobManager = Context.getCommandContext().getJobManager();
        for (MessageSendModel sendModel : sendModels) {
            MessageInfo message = new MessageInfo();
            message.setTaskId(taskEntity.getId());
            message.setUserIds(Context.getProcessEngineConfiguration().getParticipantCalculator()
                .getUserIds(taskEntity.getBusinessKey(), taskEntity, sendModel.getReceiver()));
            message.setTitle(sendModel.getTitle() == null ? null : sendModel.getTitle().getLocaleValue());
            message.setContent(sendModel.getContent() == null ? null : sendModel.getContent().getLocaleValue());
            sentMessages.add(message);
            jobManager.scheduleAsyncJob(jobManager.createMessageJob(ctx, message, ""));
        }
    }

    public synchronized List<MessageInfo> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    private MessageContext getMessageContext(TaskEntity task) {
        MessageContext ctx = new MessageContext();
        ctx.setTaskId(task.getId());
        ctx.setBusinessKey(task.getBusinessKey());
        ctx.setEntityNumber(task.getEntityNumber());
        return ctx;
    }
}
