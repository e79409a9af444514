/*
 * Manager contract for task job records, with no extra methods.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManager;

public interface TaskJobRecordEntityManager extends JobEntityManager {

}
