// Stand-in for the workflow engine: the handlers of its to-do jobs, one per type. A to-do job
// gives the to-dos of its payload; a check job gives again those of its payload that are missing
// while the task is still shown to their users; each to-do given is logged through the
// MessageLogService registered with the engine. A task transfer job moves the to-dos of the task
// to its new participants.
package kd.bos.workflow.engine.impl.jobexecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.impl.asyncexecutor.DefaultJobManager;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.msg.MessageService;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.task.service.MessageLogService;

public class ToDoJobHandler extends AsyncCompensationTaskJobHandler {

    private final String type;

    public ToDoJobHandler(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void execute(JobEntity job, String configuration, ExecutionEntity execution, CommandContext commandContext) {
        Map<String, Object> payload = restoreContext(configuration);
        Long taskId = Long.valueOf(payload.get("taskId").toString());
        MessageService messageService = commandContext.getMessageService();
        TaskEntity task = commandContext.getTaskEntityManager().findById(taskId);
        if (DefaultJobManager.TASK_TRANSFER_HANDLER.equals(type)) {
            if (task != null) {
                messageService.moveToDos(task);
            }
            return;
        }
        List<Long> userIds = new ArrayList<>();
        for (Object userId : (List<?>) payload.get("userIds")) {
            userIds.add(Long.valueOf(userId.toString()));
        }
        if (DefaultJobManager.CHECK_TODO_HANDLER.equals(type)) {
            userIds.retainAll(task == null ? new ArrayList<>() : messageService.getShownUserIds(task));
            userIds.removeAll(messageService.getToDoUserIds(taskId));
        }
        if (userIds.isEmpty()) {
            return;
        }
        messageService.sendToDo(taskId, userIds);
        MessageContext ctx = new MessageContext();
        ctx.setTaskId(taskId);
        ctx.setBusinessKey((String) payload.get("businessKey"));
        ctx.setEntityNumber((String) payload.get("entityNumber"));
        ToDoInfo toDo = new ToDoInfo();
        toDo.setTaskId(taskId);
        toDo.setUserIds(userIds);
        toDo.setTitle((String) payload.get("title"));
        ((MessageLogService) commandContext.getProcessEngineConfiguration().getService(MessageLogService.class))
            .insertTaskJob(ctx, toDo, (String) payload.get("serviceKey"), "DEALSUCCESS");
    }
}
