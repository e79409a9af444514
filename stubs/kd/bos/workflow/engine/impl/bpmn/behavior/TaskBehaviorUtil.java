// Stand-in for the workflow engine: task behaviour helpers. Biz tasks belong to no process node,
// so there are no node assignment listeners to notify; the assignment is logged.
package kd.bos.workflow.engine.impl.bpmn.behavior;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;

public class TaskBehaviorUtil {

    private static final Log logger = LogFactory.getLog(TaskBehaviorUtil.class);

    public static void dispatchTaskAssignListener(TaskEntity taskEntity, ExecutionEntity execution) {
        logger.info(String.format("task[%s] assigned to %s", taskEntity.getId(), taskEntity.getIdentityLinks().size() + " users"));
    }
}
