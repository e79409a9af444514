// Stand-in for the workflow engine: a to-do to send: its task, receivers and title.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

public class ToDoInfo {

    private Long taskId;
    private List<Long> userIds;
    private String title;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
