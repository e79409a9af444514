// Stand-in for the workflow engine: holds the task channel's job manager.
package kd.bos.workflow.engine.impl.cmd.job;

import kd.bos.workflow.engine.impl.asyncexecutor.JobManager;

public class TaskJobHelper {

    private static volatile JobManager taskJobManagerProvider;

    public static JobManager getTaskJobManagerProvider() {
        return taskJobManagerProvider;
    }

    public static void setTaskJobManagerProvider(JobManager jobManager) {
        taskJobManagerProvider = jobManager;
    }
}
