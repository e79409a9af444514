// Stand-in for the workflow engine: a message to send: its task, receivers, title and content.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

public class MessageInfo {

    private Long taskId;
    private List<Long> userIds;
    private String title;
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
