/*
 * Scheduled task that acquires due task jobs and pushes them to the message queue. A distributed
 * lock keyed by the workflow database route lets only one runner acquire at a time. Nothing
 * happens if the process engine is not initialized. Otherwise AcquireTaskJobsCmd runs through the
 * default engine's command executor, and any jobs it returns go to TaskJobUtil.sendJobToMQ.
 */
package kd.bos.workflow.task.job.asyncexecutor.schedule;

import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.asyncexecutor.schedule.AcquireAsyncEvtJobsDueTask;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.interceptor.CommandExecutor;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.task.job.asyncexecutor.cmd.AcquireTaskJobsCmd;
import kd.bos.workflow.task.job.asyncexecutor.constant.TaskModelLockConstants;
import kd.bos.workflow.task.job.asyncexecutor.util.TaskJobUtil;

/**
 * @description 获取异步作业,到点执行,同一个集群内,只允许有一个任务执行
 **/
public class AcquireAsyncTaskJobsDueTask extends AbstractTask {

    private static Log log = LogFactory.getLog(AcquireAsyncEvtJobsDueTask.class);

    @SuppressWarnings({ "squid:S2095", "rawtypes", "unchecked" })
    @Override
    public void execute(RequestContext context, Map<String, Object> param) throws KDException {
        log.info("{} starting to acquire evtcquireAsync Taskjobs due");
        if (!ProcessEngines.isInitialized()) {
            return;
        }
        String dbKey = DBRoute.workflow.getRouteKey();

        try {
            // The lock name is formatted from the workflow route key, so each workflow database
            // has its own acquisition lock; try-with-resources closes the lock when the block
            // exits, including on exceptions.
            try (DLock lock = DLock.create(String.format(TaskModelLockConstants.ACQUIRETASKJOB, dbKey),
                String.format(ResManager.loadKDString("锁定JOB[%s]", "JobEntityManagerImpl_3",
                    "bos-wf-engine",new Object[0]), dbKey)).fastMode()) {
                // tryLock does not wait: if another runner holds the lock, this run skips
                // acquisition and finishes.
                boolean lockNotNeededOrSuccess = lock.tryLock();

                if (lockNotNeededOrSuccess) {
                    ProcessEngineConfigurationImpl configuration =(ProcessEngineConfigurationImpl) ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration();
                    CommandExecutor commandExecutor = configuration.getCommandExecutor();
                    List<JobEntity> acquiredJobs = commandExecutor.execute(new AcquireTaskJobsCmd());

                    // A null or empty result sends nothing.
                    if(acquiredJobs != null && !acquiredJobs.isEmpty()) {
                        TaskJobUtil.sendJobToMQ(acquiredJobs);
                    }
                }
            }
        } finally {
            // Logged whether acquisition ran, was skipped for the lock or threw, but not on the
            // early return for an uninitialized engine.
            log.info("{} stopped async taskjob due acquisition");
        }

    }
}
