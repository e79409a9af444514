// Stand-in for the workflow engine: the result of an operation on several tasks.
package kd.bos.workflow.engine.task;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateResult implements TaskOperateResult {

    private List<OperateResult> operateResults = new ArrayList<>();
    private int sucessCount;
    private int failedCount;
    private String validateMsg;

    /**
     * Records one task's result and counts it.
     */
    public void addResult(OperateResult result) {
        operateResults.add(result);
        if ("success".equals(result.getOperateStatus())) {
            sucessCount++;
        } else {
            failedCount++;
        }
    }

    public List<OperateResult> getOperateResults() {
        return operateResults;
    }

    public boolean isSuccess() {
        return failedCount == 0 && validateMsg == null;
    }

    public int getSucessCount() {
        return sucessCount;
    }

    public void setSucessCount(int sucessCount) {
        this.sucessCount = sucessCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public String getValidateMsg() {
        return validateMsg;
    }

    public void setValidateMsg(String validateMsg) {
        this.validateMsg = validateMsg;
    }

    @Override
    public String toString() {
        return "BatchOperateResult[success=" + sucessCount + ", failed=" + failedCount
            + (validateMsg == null ? "" : ", " + validateMsg) + ", " + operateResults + "]";
    }
}
