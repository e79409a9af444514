// Stand-in for the workflow engine: task operation parameters.
package kd.bos.workflow.engine.task.operation;

public class SuspendOperationParam extends TaskOperationParam {

    private static final long serialVersionUID = 1L;

    private String suspendReason;
    private boolean suspendTask;

    public String getSuspendReason() {
        return suspendReason;
    }

    public void setSuspendReason(String suspendReason) {
        this.suspendReason = suspendReason;
    }

    public boolean isSuspendTask() {
        return suspendTask;
    }

    public void setSuspendTask(boolean suspendTask) {
        this.suspendTask = suspendTask;
    }
}
