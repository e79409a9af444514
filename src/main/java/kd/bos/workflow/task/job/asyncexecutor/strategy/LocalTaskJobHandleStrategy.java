/*
 * Handles task job records stored in the "wf_taskjobrecord" entity for the workflow job executor.
 * There are two paths: the cached path goes through the engine's command executor and commands,
 * and the uncached path calls the data service helpers directly. On the uncached path, saves run
 * in their own new transaction. The engine configuration held in pf must be injected through
 * setProcessEngineConfiguration before any method that uses it is called.
 */
package kd.bos.workflow.task.job.asyncexecutor.strategy;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.entity.DeleteEntityCmd;
import kd.bos.workflow.engine.impl.cmd.entity.GetSingleEntityCmd;
import kd.bos.workflow.engine.impl.cmd.entity.SaveEntityCmd;
import kd.bos.workflow.engine.impl.cmd.job.ILocalJobHandleStrategy;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.runtime.ExecuteJob;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskDeadLetterJobEntityManager;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntity;
import kd.bos.workflow.task.job.asyncexecutor.entity.TaskJobRecordEntityManager;

public class LocalTaskJobHandleStrategy implements ILocalJobHandleStrategy {
    protected Log logger = LogFactory.getLog(this.getClass());
    /**
     * Gives access to entity managers, the execute job manager and the command executor; it stays
     * null until setProcessEngineConfiguration runs.
     */
    private ProcessEngineConfigurationImpl pf;

    @Override
    public void insertJobToLocal(ExecuteJob job) {
        pf.getExecuteJobManager().saveOrUpdate(job); //直接使用Manager的方法，不用通过command调用
    }

    @Override
    public boolean isLocalJob(String dBRouteKey) {
        // A job is local only when its route key equals the workflow database route key; a null
        // key gives false.
        return DBRoute.workflow.getRouteKey().equals(dBRouteKey);
    }

    @Override
    public boolean exsitDeadLetterJob(Long id) {
       return ((TaskDeadLetterJobEntityManager)pf.getEntityManager(TaskDeadLetterJobEntityManager.class)).exist(id);
    }

    @Override
    public ExecuteJob extraMessageToJob(Map jsonObject) {
        return null;
    }

    @Override
    public ExecuteJob findJob(Long id, boolean cache) {
        // With cache true, the record is read through GetSingleEntityCmd. With cache false, it is
        // loaded as a dynamic object and wrapped by the TaskJobRecordEntityManager.
        if (cache) {
            CommandContext ctx = Context.getCommandContext();
            // Without an active command context the command is run through the executor; otherwise
            // it executes directly against the current context.
            if (ctx == null) {
                return (ExecuteJob) pf.getCommandExecutor().execute(new GetSingleEntityCmd(id, "wf_taskjobrecord"));
            } else {
                return (ExecuteJob) new GetSingleEntityCmd(id, "wf_taskjobrecord").execute(ctx);
            }
        } else {
            // The existence check lets a missing id return null without trying the load. A load or
            // conversion failure is logged at info level and also returns null.
            if (WfUtils.exist("wf_taskjobrecord", id)) {
                try {
                    DynamicObject obj = BusinessDataServiceHelper.loadSingle(id, "wf_taskjobrecord");
                    return (ExecuteJob) ((TaskJobRecordEntityManager)pf.getEntityManager(TaskJobRecordEntityManager.class)).create(obj);
                } catch (Exception e) {
                    logger.info(e.getMessage());
                }
            }
            return null;
        }
    }

    @Override
    public void notifyJobFinished(ExecuteJob jobEntity) {
        // Only task job records are cleaned up. A record is deleted when its task id is set but
        // absent from wf_hitaskinst; otherwise it is kept.
        if (jobEntity instanceof TaskJobRecordEntity) {
            TaskJobRecordEntity taskJobRecordEntity = (TaskJobRecordEntity)jobEntity;
            if(WfUtils.isNotEmpty(taskJobRecordEntity.getTaskId())) {
                if (!QueryServiceHelper.exists("wf_hitaskinst", taskJobRecordEntity.getTaskId())) {
                    DeleteServiceHelper.delete("wf_taskjobrecord", new QFilter[]{new QFilter("id", "=", jobEntity.getId())});
                }
            }
        }
    }

    @Override
    public void setProcessEngineConfiguration(ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.pf = processEngineConfiguration;
    }

    @Override
    public void setSource(String source) {

    }

    @Override
    public List<? extends ExecuteJob> findExpiredJobs(String dbKey) {
        return null;
    }

    @Override
    public void updateJobState(ExecuteJob wfJob, boolean cache) {
        // With cache true, the save runs as a SaveEntityCmd on the executor. With cache false, the
        // dynamic object is saved in a fresh transaction, and a failure is rolled back and logged
        // instead of being thrown.
        if (cache) {
            pf.getCommandExecutor().execute(new SaveEntityCmd(wfJob));
        } else {
            TXHandle h = TX.beginNew();
            try {
                SaveServiceHelper.save(new DynamicObject[]{wfJob.getDynamicObject()});
            } catch (Exception e) {
                h.markRollback();
                logger.info(WfUtils.getExceptionStacktrace(e));
            } finally {
                // Ending the handle in finally closes the new transaction on both the success and
                // the failure path.
                h.end();
            }
        }
    }

    @Override
    public void updateJobErrorMsg(Long jobId, String error) {
        try {
            // The record is read through the command executor but saved through the uncached path,
            // so the message write gets its own transaction. A missing id is skipped, and any
            // error is only logged.
            TaskJobRecordEntity jobEntity = (TaskJobRecordEntity) pf.getCommandExecutor().execute(new GetSingleEntityCmd(jobId, "wf_taskjobrecord"));
            if (jobEntity != null) {
                jobEntity.setExceptionMessage(error);
                updateJobState(jobEntity, false);
            }
        } catch (Exception e) {
            logger.info(WfUtils.getExceptionStacktrace(e));
        }

    }

    /**
     * @description: 删除job
     * @param: [wfJob]
     * @return: void
     */
    @Override
    public void deleteJob(ExecuteJob wfJob) {
        // Deletion uses only the job's id, run as a DeleteEntityCmd through the command executor.
        pf.getCommandExecutor().execute(new DeleteEntityCmd(wfJob.getId(), "wf_taskjobrecord"));
    }

    @Override
    public List<ExecuteJob> findJobs(List<Long> ids, boolean cache) {
        return null;
    }
}
