// Stand-in for the workflow engine: the result of an operation on one task.
package kd.bos.workflow.engine.task;

import java.io.Serializable;

public class OperateResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long taskId;
    private final String billno;
    private final String operateStatus;
    private final String operateMsg;

    public OperateResult(Long taskId, String billno, boolean success, String operateMsg) {
        this.taskId = taskId;
        this.billno = billno;
        this.operateStatus = success ? "success" : "failed";
        this.operateMsg = operateMsg;
    }

    public Long getTaskId() {
        return taskId;
    }

    public String getBillno() {
        return billno;
    }

    public String getOperateStatus() {
        return operateStatus;
    }

    public String getOperateMsg() {
        return operateMsg;
    }

    @Override
    public String toString() {
        return "[" + taskId + ":" + operateStatus + (operateMsg == null ? "" : ":" + operateMsg) + "]";
    }
}
