/*
 * Declares the task-id getter and setter and their taskid column name, shared by the task job
 * entity types.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;

public interface AbstractTaskJobEntity extends AbstractJobEntity {

	public static final String TASKID = "taskid";

	public Long getTaskId();

	public void setTaskId(Long taskId);

}
