// Stand-in for the workflow engine: timer jobs ("wf_timerjob"); a timer of the task channel is
// logged when stored.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.job.TaskJobHelper;
import kd.bos.workflow.engine.impl.persistence.entity.AbstractEntityManager;

public class TimerJobEntityManagerImpl extends AbstractEntityManager<TimerJobEntity> implements TimerJobEntityManager {

    public TimerJobEntityManagerImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    /** Timers whose due date has come and that are not locked (or whose lock expired). */
    @Override
    public List<TimerJobEntity> findTimerJobsToExecute(Integer maxJobs) {
        Date now = new Date();
        List<TimerJobEntity> timers = new ArrayList<>();
        for (TimerJobEntity timer : findByQueryFilters(null)) {
            Date lock = timer.getLockExpirationTime();
            Date due = timer.getDuedate();
            if ((due == null || !due.after(now)) && (lock == null || lock.before(now))) {
                timers.add(timer);
                if (maxJobs != null && timers.size() >= maxJobs) {
                    break;
                }
            }
        }
        return timers;
    }

    @Override
    public void insert(TimerJobEntity job) {
        super.insert(job);
        TaskJobHelper.logTaskJob(processEngineConfiguration, job, null);
    }

    @Override
    public Class<? extends TimerJobEntity> getManagedEntityClass() {
        return TimerJobEntityImpl.class;
    }

    @Override
    public String getEntityName() {
        return "wf_timerjob";
    }
}
