// Stand-in for the workflow engine: a task that has ended.
package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.task.TaskInfo;

public interface HistoricTaskInstanceEntity extends TaskInfo, Entity {
}
