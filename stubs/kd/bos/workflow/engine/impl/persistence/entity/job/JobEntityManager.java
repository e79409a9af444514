// Stand-in for the workflow engine: the manager of executable jobs.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;

public interface JobEntityManager extends EntityManager<JobEntity> {

    /** The runnable jobs of this manager's table, at most maxJobs of them (null: all), locked for this node. */
    List<JobEntity> findJobsToExecute(Integer maxJobs);

    /** Inserts the job; answers whether it was inserted. */
    boolean insertJobEntity(JobEntity job);
}
