/*
 * Marks dead-letter jobs that also carry the task id field.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntity;

public interface TaskDeadLetterJobEntity extends DeadLetterJobEntity, AbstractTaskJobEntity {

}
