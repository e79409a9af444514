// Stand-in for the workflow engine: an expression whose value is fixed.
package kd.bos.workflow.engine.impl.el;

import kd.bos.workflow.engine.delegate.Expression;
import kd.bos.workflow.engine.delegate.VariableScope;

public class FixedValue implements Expression {

    private final Object value;

    public FixedValue(Object value) {
        this.value = value;
    }

    public Object getValue(VariableScope variableScope) {
        return value;
    }
}
