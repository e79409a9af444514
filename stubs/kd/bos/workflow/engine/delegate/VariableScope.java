// Stand-in for the workflow engine: what an expression is evaluated against (a task or an
// execution).
package kd.bos.workflow.engine.delegate;

public interface VariableScope {
}
