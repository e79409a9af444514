// Stand-in for the workflow engine: task operation parameters.
package kd.bos.workflow.engine.task.operation;

import java.io.Serializable;

public interface TaskOperationInfo extends Serializable {
}
