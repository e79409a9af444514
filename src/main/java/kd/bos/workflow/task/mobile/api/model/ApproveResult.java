package kd.bos.workflow.task.mobile.api.model;

/**
 * Result of a quick approval sent to one source: success flag, counts and the failure reasons.
 * It starts as a success with no tasks, so a source that had nothing to approve does not fail the
 * batch.
 */
public class ApproveResult {

    private boolean success = true;
    /**
     * No setter derives one value from another; a source that counts a failure must also clear
     * success itself.
     */
    private int successCount;
    private int failCount;
    private String result;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    /** 失败原因 */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
