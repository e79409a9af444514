// Stand-in for the workflow engine: the trace of the current thread; while a job runs it holds
// that job's info.
package kd.bos.workflow.service;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.workflow.engine.impl.asyncexecutor.RepeatJobModel;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;

public class WfTraceType {

    private static final ThreadLocal<WfTraceType> CURRENT = new ThreadLocal<>();

    private Map<String, Object> jobInfo;

    /** The thread's trace, or null when none was created. */
    public static WfTraceType get() {
        return CURRENT.get();
    }

    public static WfTraceType getOrCreate() {
        if (CURRENT.get() == null) {
            CURRENT.set(new WfTraceType());
        }
        return CURRENT.get();
    }

    public void setJobInfo(JobEntity job, RepeatJobModel repeatJob) {
        jobInfo = new LinkedHashMap<>();
        jobInfo.put("jobId", job.getId());
        jobInfo.put("jobHandlerType", job.getJobHandlerType());
        jobInfo.put("lockKey", repeatJob == null ? null : repeatJob.getLockKey());
    }

    /** The running job's id, handler type and lock key; null outside a job. */
    public Map<String, Object> getJobInfo() {
        return jobInfo;
    }

    /** Ends the thread's trace. */
    public void clear() {
        jobInfo = null;
        CURRENT.remove();
    }
}
