// Stand-in for the workflow engine: task operation parameters.
package kd.bos.workflow.engine.task.operation;

import java.util.List;

public class CirculateOperationParam extends TaskOperationParam {

    private static final long serialVersionUID = 1L;

    private List<Long> circulateUserIds;
    private String circulateMsg;

    public List<Long> getCirculateUserIds() {
        return circulateUserIds;
    }

    public void setCirculateUserIds(List<Long> circulateUserIds) {
        this.circulateUserIds = circulateUserIds;
    }

    public String getCirculateMsg() {
        return circulateMsg;
    }

    public void setCirculateMsg(String circulateMsg) {
        this.circulateMsg = circulateMsg;
    }
}
