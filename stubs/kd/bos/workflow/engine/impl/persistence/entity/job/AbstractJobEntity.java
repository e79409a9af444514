// Stand-in for the workflow engine: what every kind of job (executable, timer, dead letter,
// history) records.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import java.util.Date;

import kd.bos.workflow.engine.impl.asyncexecutor.RepeatJobModel;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public interface AbstractJobEntity extends Entity {

    String getJobType();

    void setJobType(String jobType);

    String getJobHandlerType();

    void setJobHandlerType(String jobHandlerType);

    String getJobHandlerConfiguration();

    void setJobHandlerConfiguration(String jobHandlerConfiguration);

    int getRetries();

    void setRetries(int retries);

    String getExceptionMessage();

    void setExceptionMessage(String exceptionMessage);

    String getState();

    void setState(String state);

    String getSource();

    void setSource(String source);

    Long getRootJobId();

    void setRootJobId(Long rootJobId);

    String getBusinessKey();

    void setBusinessKey(String businessKey);

    Date getDuedate();

    void setDuedate(Date duedate);

    void setExclusive(boolean exclusive);

    void setLockOwner(String lockOwner);

    Date getLockExpirationTime();

    void setLockExpirationTime(Date lockExpirationTime);

    String getExecutor();

    void setExecutor(String executor);

    void setRootTraceNo(String rootTraceNo);

    /** The business lock model kept under "_lockKey_" in the configuration, or null. */
    RepeatJobModel getRepeatJobModel();
}
