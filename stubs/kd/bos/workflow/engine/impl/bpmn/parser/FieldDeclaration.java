// Stand-in for the workflow engine: a field to set on a delegate's instance, by name.
package kd.bos.workflow.engine.impl.bpmn.parser;

public class FieldDeclaration {

    protected String name;
    protected Object value;

    public FieldDeclaration(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
