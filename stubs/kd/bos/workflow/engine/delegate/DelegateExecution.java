// Stand-in for the workflow engine: an execution as delegates see it.
package kd.bos.workflow.engine.delegate;

public interface DelegateExecution extends VariableScope {
}
