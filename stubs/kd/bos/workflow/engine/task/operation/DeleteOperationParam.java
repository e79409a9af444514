// Stand-in for the workflow engine: task operation parameters.
package kd.bos.workflow.engine.task.operation;

public class DeleteOperationParam extends TaskOperationParam {

    private static final long serialVersionUID = 1L;
}
