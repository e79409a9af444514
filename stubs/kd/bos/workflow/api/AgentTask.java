// Stand-in for the workflow engine: the task as plug-ins see it.
package kd.bos.workflow.api;

public interface AgentTask {

    Long getId();

    AgentExecution getExecution();
}
