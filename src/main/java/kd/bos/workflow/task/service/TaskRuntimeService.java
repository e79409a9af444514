/*
 * Declares the business-task runtime operations, most of them matching an action in the task view.
 * Each takes a parameter object, a task entity or ids, and most report through a
 * BatchOperateResult. create looks the implementation up in the workflow service, where
 * TaskEngineConfigurationImpl registers a TaskRuntimeServiceImpl.
 */
package kd.bos.workflow.task.service;

import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.CirculateOperationParam;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.engine.task.operation.SuspendOperationParam;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;
import kd.bos.workflow.engine.task.operation.UpdateParticipantParam;
import kd.bos.workflow.service.WorkflowService;

public interface TaskRuntimeService {
    /**
     * 获取TaskRuntimeService的实现
     */
    static TaskRuntimeService create() {
        // Each call goes through the workflow service lookup, so it can only return an
        // implementation once the engine configurator has registered one.
        WorkflowService workflowService =
            (WorkflowService) kd.bos.workflow.service.impl.ServiceFactory.getService(WorkflowService.class);
        return (TaskRuntimeService) workflowService.getService(TaskRuntimeService.class);
    }

    /**
     * Returns the created task as a TaskInfo rather than as a batch result.
     */
    TaskInfo createBizTask(TaskEntityInfo taskEntityInfo);

    // 视图中对应“执行”操作
    BatchOperateResult completeBizTask(CompleteOperationParam completeOperationParam);

    // 视图中对应“删除”操作
    BatchOperateResult deleteBizTask(DeleteOperationParam deleteOperationParam);

    // 视图中对应“结束”操作
    BatchOperateResult closeBizTask(DeleteOperationParam deleteOperationParam);

    // 视图中对应“转办”操作
    BatchOperateResult transferBizTask(TransferOperationParam transferOperationParam);

    // 视图中对应“替换参与者”操作
    BatchOperateResult updateParticipant(UpdateParticipantParam updateParticipantParam);

    /**
     * Assign takes the existing task entity plus the new task info instead of an operation
     * parameter object.
     */
    BatchOperateResult assignBizTask(TaskEntity taskEntity, TaskEntityInfo taskEntityInfo);

    // 视图中对应“抄送”操作
    BatchOperateResult circulateBizTask(CirculateOperationParam circulateOperationParam);

    // 视图中对应“暂停”操作
    BatchOperateResult suspendBizTask(SuspendOperationParam suspendOperationParam);

    // 视图中对应“启动”操作
    BatchOperateResult activateBizTask(SuspendOperationParam suspendOperationParam);

    // 视图中对应“加签”操作
    BatchOperateResult delegateBizTask(TaskEntity taskEntity, List<Long> userIds);

    // 视图中对应“关闭”操作
    void hideTaskCmd(List<Long> taskIds);

    /**
     * 任务及其后续动作的激活
     * @param deadLetterJobId 死信作业ID
     */
    void activeSuspendTaskById(Long deadLetterJobId);

}
