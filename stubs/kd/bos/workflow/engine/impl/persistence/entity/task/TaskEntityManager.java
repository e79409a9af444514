// Stand-in for the workflow engine: the manager of running tasks.
package kd.bos.workflow.engine.impl.persistence.entity.task;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public interface TaskEntityManager extends EntityManager<TaskEntity> {
}
