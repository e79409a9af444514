// Stand-in for the workflow engine: the base of the task model's operation commands. It loads
// the tasks named by taskIds (verifyTaskEntity) and offers the listener hooks, which do nothing
// unless a plug-in's command overrides them.
package kd.bos.workflow.engine.impl.cmd.task.taskmodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;

public abstract class HandleTask {

    protected Log logger = LogFactory.getLog(getClass());

    protected List<Long> taskIds;

    protected List<TaskEntity> taskEntitys = new ArrayList<>();

    protected BatchOperateResult batchOperateResult = new BatchOperateResult();

    /**
     * Loads the tasks; an id with no running task is counted as failed and fails the check.
     */
    protected ResultInfo verifyTaskEntity(CommandContext commandContext) {
        taskEntitys.clear();
        List<Long> missing = new ArrayList<>();
        for (Long taskId : taskIds) {
            TaskEntity taskEntity = commandContext.getTaskEntityManager().findById(taskId);
            if (taskEntity == null) {
                missing.add(taskId);
                batchOperateResult.addResult(new OperateResult(taskId, null, false, "task is not exist"));
            } else {
                taskEntitys.add(taskEntity);
            }
        }
        return missing.isEmpty() ? new ResultInfo(true) : new ResultInfo(false, "tasks " + missing + " are not exist");
    }

    protected void executeBeforeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> params) {
    }

    protected void executeHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> params) {
    }

    protected void executeAfterHandleTaskListeners(TaskEntity taskEntity, Map<String, Object> params) {
    }
}
