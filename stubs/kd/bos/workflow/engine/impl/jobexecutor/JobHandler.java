// Stand-in for the workflow engine: runs the jobs of one handler type.
package kd.bos.workflow.engine.impl.jobexecutor;

import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;

public interface JobHandler {

    String getType();

    void execute(JobEntity job, String configuration, ExecutionEntity execution, CommandContext commandContext);
}
