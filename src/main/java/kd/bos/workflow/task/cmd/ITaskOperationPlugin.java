/*
 * Declares the two entry points a task operation command can be called through; both default to
 * returning null, so an implementation overrides only the variant its caller uses.
 */
package kd.bos.workflow.task.cmd;

import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.task.TaskOperateResult;
import kd.bos.workflow.engine.task.operation.TaskOperationInfo;

/**
 * 任务操作 Plugin
 */
public interface ITaskOperationPlugin {

    /**
     * 执行操作
     */
    default TaskOperateResult executeTaskOperation(TaskOperationInfo taskOperationInfo, AgentTask agentTask) {
        // Default for operations that need both the operation info and the agent task.
        return null;
    }

    /**
     * 执行操作
     */
    default TaskOperateResult executeTaskOperation(TaskOperationInfo taskOperationInfo) {
        // Default for operations whose operation info alone carries everything they need.
        return null;
    }
}
