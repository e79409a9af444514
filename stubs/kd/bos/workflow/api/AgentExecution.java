// Stand-in for the workflow engine: the process execution as plug-ins see it.
package kd.bos.workflow.api;

public interface AgentExecution {

    String getBusinessKey();
}
