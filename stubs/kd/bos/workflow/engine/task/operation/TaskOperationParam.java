// Stand-in for the workflow engine: task operation parameters.
package kd.bos.workflow.engine.task.operation;

import java.util.List;

public class TaskOperationParam implements TaskOperationInfo {

    private static final long serialVersionUID = 1L;

    private List<Long> taskIds;
    private Long operaterId;

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Long> taskIds) {
        this.taskIds = taskIds;
    }

    public Long getOperaterId() {
        return operaterId;
    }

    public void setOperaterId(Long operaterId) {
        this.operaterId = operaterId;
    }
}
