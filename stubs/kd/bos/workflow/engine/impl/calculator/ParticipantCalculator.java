// Stand-in for the workflow engine: works out the users of participant rules. Only rules naming
// persons ("person": the user ids in the value, comma separated) are modelled here.
package kd.bos.workflow.engine.impl.calculator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;

public class ParticipantCalculator {

    public List<Long> getUserIds(String businessKey, TaskEntity taskEntity, List<ParticipantModelEntityImpl> participants) {
        List<Long> userIds = new ArrayList<>();
        if (participants != null) {
            for (ParticipantModelEntityImpl participant : participants) {
                if ("person".equals(participant.getType()) && participant.getValue() != null) {
                    for (String userId : participant.getValue().split(",")) {
                        Long id = Long.valueOf(userId.trim());
                        if (!userIds.contains(id)) {
                            userIds.add(id);
                        }
                    }
                }
            }
        }
        return userIds;
    }
}
