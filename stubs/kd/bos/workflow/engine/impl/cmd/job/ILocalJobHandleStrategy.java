// Stand-in for the workflow engine: a strategy for jobs kept in this node's own database.
package kd.bos.workflow.engine.impl.cmd.job;

import kd.bos.workflow.engine.runtime.ExecuteJob;

public interface ILocalJobHandleStrategy extends JobHandleStrategy {

    void insertJobToLocal(ExecuteJob job);

    boolean isLocalJob(String dBRouteKey);
}
