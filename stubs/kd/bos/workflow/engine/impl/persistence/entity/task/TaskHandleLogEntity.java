// Stand-in for the workflow engine: the handling log of a task ("wf_taskhandlelog"), written
// when a task is transferred.
package kd.bos.workflow.engine.impl.persistence.entity.task;

import kd.bos.workflow.engine.impl.persistence.entity.EntityImpl;

public class TaskHandleLogEntity extends EntityImpl {

    private static final long serialVersionUID = 1L;

    public TaskHandleLogEntity() {
        super("wf_taskhandlelog");
    }

    public Long getTaskId() {
        return dynamicObject.getLong("taskid");
    }

    public void setTaskId(Long taskId) {
        dynamicObject.set("taskid", taskId);
    }
}
