package kd.bos.workflow.task;

import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkflowService;

/**
 * Task model lookups offered outside the workflow service; obtain the implementation through
 * create() rather than constructing it.
 */
public interface TaskModelExternalService {

    /**
     * 获取TaskModelExternalService的实现
     */
    public static TaskModelExternalService create() {
        // The implementation comes from the workflow service's registry and is not built here.
        // Both lookups are cast, so a registered object of another type fails with
        // ClassCastException.
        WorkflowService workflowService = (WorkflowService) kd.bos.workflow.service.impl.ServiceFactory.getService(WorkflowService.class);
        return (TaskModelExternalService) workflowService.getService(TaskModelExternalService.class);
    }

    /**
     * 获取任务的处理链接
     * @param taskInfo 任务
     * @param isPc 是否PC端
     * @return 处理链接，无链接时返回空串
     */
    public String getFormServiceLink(TaskInfo taskInfo, boolean isPc);
}
