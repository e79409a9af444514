// Stand-in for the workflow engine: job helpers.
package kd.bos.workflow.engine.impl.jobexecutor;

import java.util.Date;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;

public class JobUtil {

    /** How long a job stays locked for the node that took it. */
    public static final long LOCK_MILLIS = 5 * 60 * 1000L;

    /** Locks the job for the async executor (the node, named by its ip and instance id) for LOCK_MILLIS. */
    public static void setJobLockProperty(AbstractJobEntity job, ProcessEngineConfigurationImpl processEngineConfiguration,
        String asyncExecutor) {
        job.setLockOwner(asyncExecutor);
        job.setLockExpirationTime(new Date(System.currentTimeMillis() + LOCK_MILLIS));
    }
}
