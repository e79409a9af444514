// Stand-in for the workflow engine: a field to set on a delegate's instance, by name.
package kd.bos.workflow.engine.impl.bpmn.parser;

public class FieldDeclaration {

    protected String name;
    /** Class name of the value's declared type. */
    protected String type;
    protected Object value;

    public FieldDeclaration(String name, String type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
