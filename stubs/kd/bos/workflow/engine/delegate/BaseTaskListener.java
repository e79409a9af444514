// Stand-in for the workflow engine: marks a task listener.
package kd.bos.workflow.engine.delegate;

public interface BaseTaskListener {
}
