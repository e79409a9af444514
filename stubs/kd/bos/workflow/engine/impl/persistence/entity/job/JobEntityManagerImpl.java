// Stand-in for the workflow engine: executable jobs ("wf_job"): acquisition of the runnable ones,
// and a failed run using up a retry, the last one moving the job to the dead letters. A job of the
// task channel is logged when stored and when it fails.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.instance.Instance;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.job.TaskJobHelper;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.util.WfCommonUtil;

public class JobEntityManagerImpl extends AbstractEntityManager<JobEntity> implements JobEntityManager {

    public JobEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    public JobEntity create(String dynObjTypeName) {
        return new JobEntityImpl(dynObjTypeName);
    }

    /**
     * Created or failed jobs with retries left, not locked (or the lock expired) and due; and
     * jobs marked executing whose executor is gone (checkJobExecutorAlive). They are locked for
     * this node through updateJob.
     */
    @Override
    public List<JobEntity> findJobsToExecute(Integer maxJobs) {
        Date now = new Date();
        List<ServiceInfo> nodes = null;
        List<JobEntity> jobs = new ArrayList<>();
        for (JobEntity job : findByQueryFilters(null)) {
            String state = job.getState();
            boolean runnable = false;
            if (JobStateEnum.CREATED.getNumber().equals(state) || JobStateEnum.FAILED.getNumber().equals(state)) {
                Date lock = job.getLockExpirationTime();
                Date due = job.getDuedate();
                runnable = job.getRetries() > 0 && (lock == null || lock.before(now)) && (due == null || !due.after(now));
            } else if (JobStateEnum.PREEXECUTING.getNumber().equals(state) || JobStateEnum.EXECUTING.getNumber().equals(state)) {
                nodes = nodes == null ? WfCommonUtil.getServiceNodes() : nodes;
                runnable = checkJobExecutorAlive(job, nodes);
            }
            if (runnable) {
                jobs.add(job);
                if (maxJobs != null && jobs.size() >= maxJobs) {
                    break;
                }
            }
        }
        List<Object[]> params = new ArrayList<>(jobs.size());
        String lockOwner = WfCommonUtil.getServiceNodeIpInstanceId(WfUtils.getServerHost(), Instance.getInstanceId());
        for (JobEntity job : jobs) {
            JobUtil.setJobLockProperty(job, processEngineConfiguration, lockOwner);
            params.add(new Object[] { job.getLockExpirationTime(), job.getDynamicObject().get("lockownerid"), job.getRetries(),
                job.getState(), job.getId() });
        }
        if (!params.isEmpty()) {
            updateJob(params);
        }
        return jobs;
    }

    @Override
    public void insert(JobEntity job) {
        super.insert(job);
        TaskJobHelper.logTaskJob(processEngineConfiguration, job, null);
    }

    @Override
    public boolean insertJobEntity(JobEntity job) {
        insert(job);
        return true;
    }

    /**
     * Uses up one retry of a failed run. With none left the job goes to the dead letters
     * (moveDeadLetterJob); otherwise the error is kept and the job is unlocked, failed, runnable
     * at the next acquisition.
     */
    public void handleFailedJob(JobEntity job, Throwable e) {
        try (DLock lock = DLock.create(String.format(getLockKey(), job.getId()), "handle failed job " + job.getId()).fastMode()) {
            lock.lock();
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            job.setRetries(job.getRetries() - 1);
            job.setExceptionMessage(message);
            if (job.getRetries() <= 0) {
                moveDeadLetterJob(job, e instanceof WFEngineException ? (WFEngineException) e : new WFEngineException(message, e));
            } else {
                job.setState(JobStateEnum.FAILED.getNumber());
                job.setLockOwner(null);
                job.setLockExpirationTime(null);
                if (exist(job.getId())) {
                    update(job);
                }
                TaskJobHelper.logTaskJob(processEngineConfiguration, job, "jobFailed");
            }
        }
    }

    /** The engine's move: a dead letter through the engine's job manager, the job deleted. */
    protected void moveDeadLetterJob(JobEntity entity, WFEngineException e) {
        processEngineConfiguration.getJobManager().moveJobToDeadLetterJob(entity, e);
        delete(entity);
    }

    /** Pattern of the per-job lock key; the job id fills the %s. */
    protected String getLockKey() {
        return "wf/jobExecute/%s";
    }

    /** Each row: lock expiry, lock owner, retries, state, id; written to the stored jobs. */
    protected void updateJob(List<Object[]> params) {
        for (Object[] param : params) {
            DynamicObject row = MemoryStore.get(getEntityName(), param[4]);
            if (row != null) {
                row.set("lockexpirationtime", param[0]);
                row.set("lockownerid", param[1]);
                row.set("retries", param[2]);
                row.set("state", param[3]);
                MemoryStore.save(row);
            }
        }
    }

    /** True when the job's executor is no longer a live node, so the job may be taken over. */
    protected boolean checkJobExecutorAlive(JobEntity entity, List<ServiceInfo> nodes) {
        return !WfCommonUtil.isServiceNodeAlive(nodes, entity.getExecutor());
    }

    @Override
    public Class<? extends JobEntity> getManagedEntityClass() {
        return JobEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        return "wf_job";
    }
}
