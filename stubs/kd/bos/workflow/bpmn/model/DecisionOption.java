// Stand-in for the workflow engine: a decision a task can be completed with.
package kd.bos.workflow.bpmn.model;

public class DecisionOption {

    protected String number;
    protected String name;
    protected String decisionScene;
    protected String auditType;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDecisionScene() {
        return decisionScene;
    }

    public void setDecisionScene(String decisionScene) {
        this.decisionScene = decisionScene;
    }

    public String getAuditType() {
        return auditType;
    }

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }
}
