// Stand-in for the workflow engine: the open API's request for a new task; it carries what a new
// task is built from.
package kd.bos.workflow.engine.msg.info;

public class TaskParams extends TaskEntityInfo {

    private static final long serialVersionUID = 1L;

    public TaskEntityInfo convert2TaskEntityInfo() {
        return this;
    }
}
