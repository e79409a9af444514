// Stand-in for the workflow engine: a model element with a number and a name.
package kd.bos.workflow.bpmn.model;

public abstract class FlowElement extends BaseElement {

    protected String number;

    protected String name;

    public String getNumber() {
        return number;
    }

    @Override
    public void setValues(BaseElement otherElement) {
        super.setValues(otherElement);
        if (otherElement instanceof FlowElement) {
            this.number = ((FlowElement) otherElement).number;
            this.name = ((FlowElement) otherElement).name;
        }
    }
}
