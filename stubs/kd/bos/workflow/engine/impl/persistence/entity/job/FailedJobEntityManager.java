// Stand-in for the workflow engine: the manager of failed jobs.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public interface FailedJobEntityManager extends EntityManager<JobEntity> {
}
