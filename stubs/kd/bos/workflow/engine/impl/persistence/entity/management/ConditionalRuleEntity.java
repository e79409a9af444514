// Stand-in for the workflow engine: a conditional rule of a model, given by its condition text.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ConditionalRuleEntity {

    protected String expression;

    public ConditionalRuleEntity(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }
}
