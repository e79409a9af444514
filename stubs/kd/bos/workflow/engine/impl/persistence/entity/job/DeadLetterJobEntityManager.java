// Stand-in for the workflow engine: the manager of dead letter jobs.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public interface DeadLetterJobEntityManager extends EntityManager<DeadLetterJobEntity> {
}
