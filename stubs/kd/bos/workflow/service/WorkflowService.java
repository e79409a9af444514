// Stand-in for the workflow engine: the workflow service facade.
package kd.bos.workflow.service;

import kd.bos.workflow.engine.TaskService;

public interface WorkflowService {

    Object getService(Class<?> type);

    TaskService getTaskService();
}
