package kd.bos.workflow.task.mobile.api.model;

/**
 * One task row of the to-do and handled lists: a list row plus the task's assign type
 * (participant, coordinate...), the sender's IM id, the process or activity name, the priority,
 * and whether it is a biz task and of which category.
 */
public class ListItemObject extends MyListItemObject {

    /**
     * quickApprove takes this value back under "assigntype", so it has to be kept on the row.
     */
    private String assigntype;
    private String fxtid;
    private String proDefName;
    private String priority;
    /**
     * This is false unless the source sets it.
     */
    private boolean bizTask;
    private String category;

    public String getAssigntype() {
        return assigntype;
    }

    public void setAssigntype(String assigntype) {
        this.assigntype = assigntype;
    }

    public String getFxtid() {
        return fxtid;
    }

    public void setFxtid(String fxtid) {
        this.fxtid = fxtid;
    }

    public String getProDefName() {
        return proDefName;
    }

    public void setProDefName(String proDefName) {
        this.proDefName = proDefName;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public boolean isBizTask() {
        return bizTask;
    }

    public void setBizTask(boolean bizTask) {
        this.bizTask = bizTask;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
