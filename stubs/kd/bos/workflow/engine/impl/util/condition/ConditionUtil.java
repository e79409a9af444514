// Stand-in for the workflow engine: conditional rules. There is no expression language here: a
// rule holds when its condition text is "true".
package kd.bos.workflow.engine.impl.util.condition;

import kd.bos.workflow.engine.delegate.DelegateExecution;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;

public class ConditionUtil {

    /**
     * The key a condition's evaluation is known by, e.g. "task1_msg".
     */
    public static String getConInstKey(String elementNumber, String type) {
        return elementNumber + "_" + type;
    }

    public static boolean hasTrueCondition(ConditionalRuleEntity rule, DelegateExecution execution, String key) {
        return rule.getExpression() != null && "true".equalsIgnoreCase(rule.getExpression().trim());
    }
}
