// Stand-in for the workflow engine: a process execution. Biz tasks run without one.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.delegate.DelegateExecution;

public interface ExecutionEntity extends AgentExecution, DelegateExecution {

    String getEntityNumber();
}
