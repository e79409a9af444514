// Stand-in for the workflow engine: a model's timer event (only a parameter type here).
package kd.bos.workflow.bpmn.model;

public class TimerEventDefinition {
}
