// Stand-in for the workflow engine: runs one job in a command. A job of the task channel (its
// type has a registered strategy) runs through the task job manager, any other through the
// engine's. Success marks it completed, and a task channel job is then logged and its strategy
// told; a failure is handed, in a new command, to the manager of the job's table, which uses up a
// retry or makes it a dead letter.
package kd.bos.workflow.engine.impl.asyncexecutor;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.job.JobHandleStrategy;
import kd.bos.workflow.engine.impl.cmd.job.JobHandleStrategyFactory;
import kd.bos.workflow.engine.impl.cmd.job.TaskJobHelper;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.persistence.entity.EntityManager;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManagerImpl;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;

public class ExecuteAsyncRunnable implements Runnable {

    private static final Log log = LogFactory.getLog(ExecuteAsyncRunnable.class);

    private final JobEntity job;
    private final ProcessEngineConfigurationImpl processEngineConfiguration;

    public ExecuteAsyncRunnable(JobEntity job, ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.job = job;
        this.processEngineConfiguration = processEngineConfiguration;
    }

    @Override
    public void run() {
        JobHandleStrategy strategy = JobHandleStrategyFactory.getJobHandleStrategy(job.getSource(), job.getJobType());
        JobManager jobManager = strategy != null ? TaskJobHelper.getTaskJobManagerProvider() : processEngineConfiguration.getJobManager();
        try {
            processEngineConfiguration.getCommandExecutor().execute((Command<Void>) commandContext -> {
                job.setState(JobStateEnum.EXECUTING.getNumber());
                saveIfStored();
                jobManager.execute(job);
                job.setState(JobStateEnum.COMPLETED.getNumber());
                saveIfStored();
                return null;
            });
        } catch (Throwable e) {
            log.info(String.format("job[%s] failed: %s", job.getId(), WfUtils.getExceptionStacktrace(e)));
            handleFailure(e);
            return;
        }
        if (strategy != null) {
            TaskJobHelper.logTaskJob(processEngineConfiguration, job, null);
            strategy.setProcessEngineConfiguration(processEngineConfiguration);
            strategy.setSource(job.getSource());
            strategy.notifyJobFinished(job);
        }
    }

    private void handleFailure(Throwable e) {
        Object manager = processEngineConfiguration.getEntityManagerByEntityNumber(job.getDynamicObject().getEntityName());
        if (!(manager instanceof JobEntityManagerImpl)) {
            log.error(String.format("job[%s] failed and no job manager keeps table %s", job.getId(), job.getDynamicObject().getEntityName()));
            return;
        }
        processEngineConfiguration.getCommandExecutor().execute((Command<Void>) commandContext -> {
            ((JobEntityManagerImpl) manager).handleFailedJob(job, e);
            return null;
        });
    }

    /** Saves the job through its table's manager, unless its row is gone (a handler may delete it). */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void saveIfStored() {
        EntityManager manager = (EntityManager) processEngineConfiguration.getEntityManagerByEntityNumber(job.getDynamicObject().getEntityName());
        if (manager != null && manager.exist(job.getId())) {
            manager.update(job);
        }
    }
}
