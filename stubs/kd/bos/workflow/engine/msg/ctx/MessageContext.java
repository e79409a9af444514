// Stand-in for the workflow engine: the context a message or to-do is sent in.
package kd.bos.workflow.engine.msg.ctx;

public class MessageContext {

    private Long taskId;
    private String businessKey;
    private String entityNumber;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
