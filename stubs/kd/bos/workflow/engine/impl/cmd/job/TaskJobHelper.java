// Stand-in for the workflow engine: holds the task channel's job manager, and logs the task
// channel's jobs through the MessageLogService registered with the engine.
package kd.bos.workflow.engine.impl.cmd.job;

import kd.bos.workflow.engine.impl.asyncexecutor.JobManager;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntity;
import kd.bos.workflow.task.service.MessageLogService;

public class TaskJobHelper {

    private static volatile JobManager taskJobManagerProvider;

    public static JobManager getTaskJobManagerProvider() {
        return taskJobManagerProvider;
    }

    public static void setTaskJobManagerProvider(JobManager jobManager) {
        taskJobManagerProvider = jobManager;
    }

    /**
     * Logs the job when it is one of the task channel (its type has a strategy); called when the
     * job is stored, fails (event type "jobFailed") and completes.
     */
    public static void logTaskJob(ProcessEngineConfigurationImpl configuration, AbstractJobEntity job, String eventType) {
        if (JobHandleStrategyFactory.getJobHandleStrategy(job.getSource(), job.getJobType()) != null) {
            ((MessageLogService) configuration.getService(MessageLogService.class)).createOrUpdateTaskJobFromEntity(job, eventType);
        }
    }
}
