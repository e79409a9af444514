// Stand-in for the workflow engine: the result of a task operation.
package kd.bos.workflow.engine.task;

public interface TaskOperateResult {
}
