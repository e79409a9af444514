/*
 * Command that moves one task dead-letter job, looked up by id, back to the executable jobs
 * through the task job manager provider. It rejects a null id and a missing entity with exceptions
 * before anything is moved. It implements Serializable, so its fields are part of its serialized
 * form.
 */
package kd.bos.workflow.task.job.asyncexecutor.cmd;

import java.io.Serializable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.JobNotFoundException;
import kd.bos.workflow.engine.impl.asyncexecutor.JobManager;
import kd.bos.workflow.engine.impl.cmd.job.TaskJobHelper;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.exception.WFIllegalArgumentException;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskDeadLetterJobEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskDeadLetterJobEntityManager;

public class MoveTaskDeadletterJobToExecuteJobCmd implements Command<Void>, Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * The logger is registered under MoveTaskJobToDeadLetterJobCmd, so messages from this command
     * appear under that name.
     */
    protected static Log log = LogFactory.getLog(MoveTaskJobToDeadLetterJobCmd.class);

    protected Throwable e;
    /**
     * Holds the dead-letter job id, not an entity.
     */
    protected Long job;

    public MoveTaskDeadletterJobToExecuteJobCmd(Long job) {
        this.job = job;
    }

    public Void execute(CommandContext commandContext) {
        // The null check runs before the provider and entity manager are used.
        if (job == null) throw new WFIllegalArgumentException("taskjobId and job is null");
        JobManager taskjobmanager= TaskJobHelper.getTaskJobManagerProvider();
        TaskDeadLetterJobEntity taskDeadLetterJobEntity=(TaskDeadLetterJobEntity)((TaskDeadLetterJobEntityManager)commandContext.getEntityManager(TaskDeadLetterJobEntityManager.class)).findById(job);
        // A missing row raises JobNotFoundException carrying the id, and nothing is moved.
        if(taskDeadLetterJobEntity==null){
            throw new JobNotFoundException(job);
        }
        log.debug(String.format("Moving Taskdeadletter job to executable job table %s",job));
        taskjobmanager.moveDeadLetterJobToExecutableJob(taskDeadLetterJobEntity,3);
        return null;
    }

}
