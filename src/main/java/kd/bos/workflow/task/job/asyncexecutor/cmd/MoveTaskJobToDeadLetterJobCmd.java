/*
 * Command that moves a failed task job record into the dead-letter jobs, keeping the given
 * Throwable, then deletes the record. It uses the task job manager provider for the move and the
 * record entity manager for the delete. Both steps run in the caller's command context.
 */
package kd.bos.workflow.task.job.asyncexecutor.cmd;

import java.io.Serializable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.impl.asyncexecutor.JobManager;
import kd.bos.workflow.engine.impl.cmd.job.TaskJobHelper;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntityManager;

public class MoveTaskJobToDeadLetterJobCmd implements Command<Void>, Serializable {

	private static final long serialVersionUID = 1L;

	protected static Log log = LogFactory.getLog(MoveTaskJobToDeadLetterJobCmd.class);
	
	protected Throwable e;
	protected TaskJobRecordEntity job;

    public MoveTaskJobToDeadLetterJobCmd(TaskJobRecordEntity job, Throwable e) {
        this.e = e;
        this.job = job;
    }

    public Void execute(CommandContext commandContext) {
    	JobManager taskjobmanager = TaskJobHelper.getTaskJobManagerProvider();
        // The move runs before the delete, so if the move throws, the record is kept.
        taskjobmanager.moveJobToDeadLetterJob(job,e);
        
    	((TaskJobRecordEntityManager)commandContext.getEntityManager(TaskJobRecordEntityManager.class)).delete(job);
        
        return null;
    }

}
