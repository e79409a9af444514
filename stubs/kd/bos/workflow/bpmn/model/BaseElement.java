// Stand-in for the workflow engine: the base of every model element.
package kd.bos.workflow.bpmn.model;

public abstract class BaseElement {

    protected String id;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Copies the other element's values into this one (a clone's second step).
     */
    public void setValues(BaseElement otherElement) {
        this.id = otherElement.id;
    }
}
