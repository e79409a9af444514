// Stand-in for the workflow engine: a participant given for a new task.
package kd.bos.workflow.engine.msg.info;

import java.io.Serializable;

public class ParticipantInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
