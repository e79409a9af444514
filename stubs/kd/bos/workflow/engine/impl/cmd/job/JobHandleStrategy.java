// Stand-in for the workflow engine: how the jobs of one channel are found, saved and finished.
package kd.bos.workflow.engine.impl.cmd.job;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.runtime.ExecuteJob;

public interface JobHandleStrategy {

    boolean exsitDeadLetterJob(Long id);

    ExecuteJob extraMessageToJob(Map jsonObject);

    ExecuteJob findJob(Long id, boolean cache);

    List<ExecuteJob> findJobs(List<Long> ids, boolean cache);

    List<? extends ExecuteJob> findExpiredJobs(String dbKey);

    void notifyJobFinished(ExecuteJob job);

    void setProcessEngineConfiguration(ProcessEngineConfigurationImpl processEngineConfiguration);

    void setSource(String source);

    void updateJobState(ExecuteJob job, boolean cache);

    void updateJobErrorMsg(Long jobId, String error);

    void deleteJob(ExecuteJob job);
}
