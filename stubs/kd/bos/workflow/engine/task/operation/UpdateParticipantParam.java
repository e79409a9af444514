// Stand-in for the workflow engine: task operation parameters.
package kd.bos.workflow.engine.task.operation;

import java.util.List;

public class UpdateParticipantParam extends TaskOperationParam {

    private static final long serialVersionUID = 1L;

    private List<Long> participantIds;
    private String transferOpinion;

    public List<Long> getParticipantIds() {
        return participantIds;
    }

    public void setParticipantIds(List<Long> participantIds) {
        this.participantIds = participantIds;
    }

    public String getTransferOpinion() {
        return transferOpinion;
    }

    public void setTransferOpinion(String transferOpinion) {
        this.transferOpinion = transferOpinion;
    }
}
