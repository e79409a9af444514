// Stand-in for the workflow engine: a job's business lock: its key and what to do while another
// job holds it. Kept in the job's configuration under "_lockKey_".
package kd.bos.workflow.engine.impl.asyncexecutor;

public class RepeatJobModel {

    /** DISCARD drops a job whose lock another job of its type holds; WAIT waits for the lock. */
    public enum JobLockedStrategy {
        DISCARD, WAIT
    }

    private final String lockKey;
    private final JobLockedStrategy repeatJobStrategy;
    private final String name;

    public RepeatJobModel(String lockKey, JobLockedStrategy repeatJobStrategy, String name) {
        this.lockKey = lockKey;
        this.repeatJobStrategy = repeatJobStrategy;
        this.name = name;
    }

    public String getLockKey() {
        return lockKey;
    }

    public JobLockedStrategy getRepeatJobStrategy() {
        return repeatJobStrategy;
    }

    public String getName() {
        return name;
    }
}
