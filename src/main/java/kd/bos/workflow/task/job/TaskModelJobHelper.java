/*
 * Creates and schedules compensation jobs for a batch of tasks within the current command context.
 * Instances come from ServiceFactory. For each task, the context's job manager builds a
 * compensation job from the shared variables, and the job is inserted into the task job record
 * table. After that, all jobs are scheduled in one batch call, all inside a trace span.
 */
package kd.bos.workflow.task.job;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.workflow.engine.impl.WfTracerHelper;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntityManager;
import kd.bos.workflow.task.job.impl.DefaultTaskModelJobManager;
import kd.bos.workflow.task.service.ServiceFactory;

public class TaskModelJobHelper {
	
	/**
	 * 创建实例
	 * @return
	 */
	public static TaskModelJobHelper create(){
		return ServiceFactory.getService(TaskModelJobHelper.class);
	}
	
	public void planBatchCompensationBizTaskJob(List<TaskEntity> taskEntities,Map<String,Object> variables) {
		// A null or empty list returns before the command context is touched.
		if(taskEntities==null || taskEntities.isEmpty()){
			return;
		}else{
			CommandContext commandContext = Context.getCommandContext();
			// The cast requires the current context's job manager to be a
			// DefaultTaskModelJobManager; otherwise a ClassCastException is thrown.
			DefaultTaskModelJobManager taskModelJobManager = (DefaultTaskModelJobManager) commandContext.getJobManager();
			
			TaskJobRecordEntityManager jobEntityManager = (TaskJobRecordEntityManager)commandContext.getEntityManager(TaskJobRecordEntityManager.class);
    		// try-with-resources closes the trace span even if an insert or the scheduling throws.
    		try(TraceSpan tracer = Tracer.create("WF_JOB", WfTracerHelper.wrapTagValue("planBatchCompensationBizTaskJob", new String[0]))){
    			TaskJobRecordEntity job = null;
    			List<JobEntity> jobs = new ArrayList<JobEntity>(0);
    			for(TaskEntity taskEntity:taskEntities){
    				// Every job is built from the same variables map.
    				job = (TaskJobRecordEntity) taskModelJobManager.createCompensationBizTaskJob(taskEntity, variables);
                    jobs.add(job);
                    jobEntityManager.insert(job);
    			}
    			// Scheduling runs only after every insert has succeeded, so an exception in the
    			// loop means no job is scheduled.
    			taskModelJobManager.batchScheduleAsyncJob(jobs);
    		}
		}
	}
	
	
}
