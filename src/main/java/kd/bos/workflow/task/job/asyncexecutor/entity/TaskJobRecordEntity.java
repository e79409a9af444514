/*
 * Marks task job records, combining a running job with the task id field.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

public interface TaskJobRecordEntity extends JobEntity, AbstractTaskJobEntity {
	public static final long serialVersionUID = 1L;

}
