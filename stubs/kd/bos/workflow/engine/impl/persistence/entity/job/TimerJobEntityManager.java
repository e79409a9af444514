// Stand-in for the workflow engine: the manager of timer jobs.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public interface TimerJobEntityManager extends EntityManager<TimerJobEntity> {

    /** The due timers of this manager's table, at most maxJobs of them (null: all). */
    List<TimerJobEntity> findTimerJobsToExecute(Integer maxJobs);
}
