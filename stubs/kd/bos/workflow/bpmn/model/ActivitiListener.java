// Stand-in for the workflow engine: a listener configured on a model element.
package kd.bos.workflow.bpmn.model;

import java.util.ArrayList;
import java.util.List;

public class ActivitiListener extends BaseElement {

    protected String number;
    protected String event;
    protected String invocationType;
    protected String operation;
    protected String implementationType;
    protected String implementation;
    protected boolean userDefinied;
    protected List<FieldExtension> fieldExtensions = new ArrayList<>();

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getInvocationType() {
        return invocationType;
    }

    public void setInvocationType(String invocationType) {
        this.invocationType = invocationType;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getImplementationType() {
        return implementationType;
    }

    public void setImplementationType(String implementationType) {
        this.implementationType = implementationType;
    }

    public String getImplementation() {
        return implementation;
    }

    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }

    public void setUserDefinied(boolean userDefinied) {
        this.userDefinied = userDefinied;
    }

    public List<FieldExtension> getFieldExtensions() {
        return fieldExtensions;
    }

    @Override
    public String toString() {
        return "ActivitiListener [event=" + event + ", invocationType=" + invocationType + ", operation=" + operation
            + ", implementationType=" + implementationType + ", implementation=" + implementation + "]";
    }
}
