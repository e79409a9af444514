/*
 * Command context listener that hands task jobs to the message queue once the context that created
 * them closes. Jobs are collected by the constructors. closing deletes them when an attached
 * schedule callback reports them invalid. closed sends the list through TaskJobUtil.sendJobToMQ
 * inside a new command with a REQUIRES_NEW transaction. The other two hooks only write debug logs.
 */
package kd.bos.workflow.task.job.asyncexecutor.notity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.impl.cfg.TransactionPropagation;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandConfig;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.interceptor.CommandContextCloseListener;
import kd.bos.workflow.engine.impl.interceptor.CommandExecutor;
import kd.bos.workflow.engine.impl.jobexecutor.IJobScheduleCallback;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManager;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntityManager;
import kd.bos.workflow.task.job.asyncexecutor.util.TaskJobUtil;

/**
 * 任务作业通知:
 *   命令上下文关闭后将作业发送到消息队列,回调校验不通过时删除作业
 */
public class ScheduleTaskJobNotification implements CommandContextCloseListener {

	/**
	 * Filled only by the constructors; no method changes it afterwards.
	 */
	private List<JobEntity> jobs = new ArrayList<>();

	/**
	 * Optional; when null, closing never deletes the jobs.
	 */
	private IJobScheduleCallback closedCallback;

	private Log log = LogFactory.getLog(this.getClass());

	public ScheduleTaskJobNotification(JobEntity job, IJobScheduleCallback closeCallback) {
		this(job);
		this.closedCallback = closeCallback;
	}
	/**
	 * 单一作业通知
	 * @param job
	 */
	public ScheduleTaskJobNotification(JobEntity job) {
		// Though the list is typed JobEntity, this cast requires a TaskJobRecordEntity; any other
		// job type fails here with ClassCastException.
		jobs.add((TaskJobRecordEntity)job);
	}
	/**
	 * 批量作业通知
	 * @param jobs
	 */
	public ScheduleTaskJobNotification(List<JobEntity> jobs) {
		// A null or empty list leaves the notification with no jobs; elements are copied one by
		// one, so later changes to the caller's list do not reach this one.
		if (jobs != null && jobs.size() > 0) {
			for(JobEntity jobEntity : jobs) {
				this.jobs.add(jobEntity);
			}
	    }
	}

	@Override
	public void closed(CommandContext commandContext) {
		CommandExecutor commandExecutor = commandContext.getProcessEngineConfiguration().getCommandExecutor();
        // REQUIRES_NEW runs the send in a fresh transaction, separate from the context being
        // closed.
        CommandConfig commandConfig = new CommandConfig(false, TransactionPropagation.REQUIRES_NEW);
        commandExecutor.execute(commandConfig, new Command<Void>() {
        	@Override
        	public Void execute(CommandContext commandContext) {
        		TaskJobUtil.sendJobToMQ(jobs);
        		return null;
        	}
        });
	}

	@Override
	public void closing(CommandContext commandContext) {
		if(this.closedCallback != null) {
			if(!this.closedCallback.isValidate()){
				// Deletion goes through the task job record manager, one delete call per collected
				// job.
				JobEntityManager jobEntityManager = (JobEntityManager) commandContext.getEntityManager(TaskJobRecordEntityManager.class);
				for(JobEntity job:this.jobs) {
					jobEntityManager.delete(job);
				}
			}
		}
	}

	@Override
	public void afterSessionsFlush(CommandContext commandContext) {
		log.debug("afterSessionsFlush...");
	}

	@Override
	public void closeFailure(CommandContext commandContext) {
		log.debug("closeFailure...");
	}

}
