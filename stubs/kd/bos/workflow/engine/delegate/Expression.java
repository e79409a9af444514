// Stand-in for the workflow engine: marks a model expression (a fixed value here, see FixedValue).
package kd.bos.workflow.engine.delegate;

public interface Expression {
}
