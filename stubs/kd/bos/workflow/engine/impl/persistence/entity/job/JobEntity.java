// Stand-in for the workflow engine: an executable job.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import kd.bos.workflow.engine.runtime.Job;

public interface JobEntity extends AbstractJobEntity, Job {
}
