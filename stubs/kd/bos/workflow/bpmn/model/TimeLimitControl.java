// Stand-in for the workflow engine: a task node's time-limit control (none is modelled here).
package kd.bos.workflow.bpmn.model;

public class TimeLimitControl {
}
