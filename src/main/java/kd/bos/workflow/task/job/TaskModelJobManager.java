/*
 * Contract for building task-model compensation jobs and for turning channel log records into
 * executable jobs. create casts the provider returned by TaskJobHelper to this interface.
 */
package kd.bos.workflow.task.job;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.impl.cmd.job.TaskJobHelper;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.task.entity.TaskJobEntity;

public interface TaskModelJobManager {

    /**
     * If the provider does not implement this interface, the cast throws ClassCastException.
     */
    static TaskModelJobManager create(){
		return (TaskModelJobManager)TaskJobHelper.getTaskJobManagerProvider();
	}

	/**
	 * create a task model job
	 * @param taskEntity
	 * @param params
	 * @return
	 */
	JobEntity createCompensationBizTaskJob(TaskEntity taskEntity,Map<String,Object> params);
	

	List<JobEntity> moveChannelLogToExecutableJob(List<TaskJobEntity> taskJobEntities);

	List<JobEntity> moveChannelLogToTaskExecutableJob(List<TaskJobEntity> taskJobEntities);

}
