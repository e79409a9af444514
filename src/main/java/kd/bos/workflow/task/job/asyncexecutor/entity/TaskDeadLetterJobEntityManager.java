/*
 * Manager contract for task dead-letter jobs, with no extra methods.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntityManager;

public interface TaskDeadLetterJobEntityManager extends DeadLetterJobEntityManager {

}
