// Stand-in for the workflow engine: the kinds of engine events.
package kd.bos.workflow.engine.delegate.event;

public enum ActivitiEventType {
    JOB_CREATE
}
