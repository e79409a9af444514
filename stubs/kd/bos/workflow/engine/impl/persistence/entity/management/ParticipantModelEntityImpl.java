// Stand-in for the workflow engine: one participant rule of a model, e.g. type "person" with the
// user ids in value ("1001,1002").
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ParticipantModelEntityImpl {

    protected String type;
    protected String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
