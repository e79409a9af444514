// Stand-in for the workflow engine: a field a listener's class gets injected, given as a fixed text
// or an expression.
package kd.bos.workflow.bpmn.model;

public class FieldExtension {

    protected String fieldName;
    protected String stringValue;
    protected String expression;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
