// Stand-in for the workflow engine: a model element that can be skipped on a condition.
package kd.bos.workflow.bpmn.model;

import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;

public interface ISupportSkipCondition {

    ConditionalRuleEntity getSkipCondition();
}
