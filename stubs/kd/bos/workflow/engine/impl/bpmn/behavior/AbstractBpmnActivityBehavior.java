// Stand-in for the workflow engine: the base of activity behaviours (no behaviour is run here).
package kd.bos.workflow.engine.impl.bpmn.behavior;

public abstract class AbstractBpmnActivityBehavior {
}
