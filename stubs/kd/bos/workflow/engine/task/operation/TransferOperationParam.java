// Stand-in for the workflow engine: task operation parameters.
package kd.bos.workflow.engine.task.operation;

public class TransferOperationParam extends TaskOperationParam {

    private static final long serialVersionUID = 1L;

    private Long transfererId;
    private String transferOpinion;
    private boolean transferSubscribe;

    public Long getTransfererId() {
        return transfererId;
    }

    public void setTransfererId(Long transfererId) {
        this.transfererId = transfererId;
    }

    public String getTransferOpinion() {
        return transferOpinion;
    }

    public void setTransferOpinion(String transferOpinion) {
        this.transferOpinion = transferOpinion;
    }

    public boolean isTransferSubscribe() {
        return transferSubscribe;
    }
}
