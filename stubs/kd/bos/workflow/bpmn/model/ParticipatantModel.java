// Stand-in for the workflow engine: a task node's participant settings.
package kd.bos.workflow.bpmn.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;

public class ParticipatantModel {

    protected List<ParticipantModelEntityImpl> participant = new ArrayList<>();

    public List<ParticipantModelEntityImpl> getParticipant() {
        return participant;
    }

    public void setParticipant(List<ParticipantModelEntityImpl> participant) {
        this.participant = participant;
    }
}
