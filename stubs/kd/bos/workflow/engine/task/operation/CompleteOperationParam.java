// Stand-in for the workflow engine: task operation parameters.
package kd.bos.workflow.engine.task.operation;

import java.util.Map;

public class CompleteOperationParam extends TaskOperationParam {

    private static final long serialVersionUID = 1L;

    private String decOptionNumber;
    private String auditMessage;
    private Map<String, Object> variables;

    public String getDecOptionNumber() {
        return decOptionNumber;
    }

    public void setDecOptionNumber(String decOptionNumber) {
        this.decOptionNumber = decOptionNumber;
    }

    public String getAuditMessage() {
        return auditMessage;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }
}
