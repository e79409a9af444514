package kd.bos.workflow.task.cmd.job;

import kd.bos.workflow.engine.impl.cmd.job.JobHandleStrategyFactory;
import kd.bos.workflow.engine.impl.cmd.job.TaskJobHelper;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.task.entity.TaskJobEntity;
import kd.bos.workflow.task.entity.TaskJobEntityManager;

/**
 * Inserts the log record of a to-do sent through a channel, with its to-do state and what was
 * sent. The record is not made from a job, so it is its own root.
 */
public class InsertTaskJobCmd implements Command<TaskJobEntity> {

    private final MessageContext ctx;
    private final ToDoInfo toDo;
    private final String channelNumber;
    private final String todoState;

    public InsertTaskJobCmd(MessageContext ctx, ToDoInfo toDo, String channelNumber, String todoState) {
        this.ctx = ctx;
        this.toDo = toDo;
        this.channelNumber = channelNumber;
        this.todoState = todoState;
    }

    @Override
    public TaskJobEntity execute(CommandContext commandContext) {
        TaskJobEntityManager taskJobEntityManager = (TaskJobEntityManager) commandContext.getEntityManager(TaskJobEntityManager.class);
        TaskJobEntity taskJob = taskJobEntityManager.create();
        // A task channel record of this engine, so that a retry of it is taken up by the channel.
        taskJob.setJobType("taskMessage");
        taskJob.setSource(JobHandleStrategyFactory.getWFSource());
        taskJob.setTaskId(toDo.getTaskId());
        // Without a message context the record gets no business key or entity number, and
        // createToDoJob is given an empty context instead.
        if (ctx != null) {
            taskJob.setBusinessKey(ctx.getBusinessKey());
            taskJob.setEntityNumber(ctx.getEntityNumber());
        }
        taskJob.setChannelNumber(channelNumber);
        taskJob.setTodoState(todoState);
        // What was sent is kept as the task channel's to-do job carries it (handler type and
        // configuration), so a retry sends the to-do again.
        JobEntity toDoJob = TaskJobHelper.getTaskJobManagerProvider().createToDoJob(ctx != null ? ctx : new MessageContext(), toDo, channelNumber);
        taskJob.setJobHandlerType(toDoJob.getJobHandlerType());
        taskJob.setJobHandlerConfiguration(toDoJob.getJobHandlerConfiguration());
        // The id is given on insert; the root job id is set from it afterwards.
        taskJobEntityManager.insert(taskJob);
        // The record's own id becomes its root, so a job whose root job id is this id is logged
        // onto this record by CreateOrUpdateTaskJobFromEntityCmd instead of a new one.
        taskJob.setRootJobId(taskJob.getId());
        taskJobEntityManager.update(taskJob);
        return taskJob;
    }
}
