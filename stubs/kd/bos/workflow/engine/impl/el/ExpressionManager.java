// Stand-in for the workflow engine: the expression manager (created by the configuration; nothing
// here evaluates expressions).
package kd.bos.workflow.engine.impl.el;

public class ExpressionManager {
}
