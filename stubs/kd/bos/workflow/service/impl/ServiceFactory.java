// Stand-in for the workflow engine: hands out the workflow service facade, which answers with
// the services registered on the default engine.
package kd.bos.workflow.service.impl;

import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.service.IWorkflowCoreService;
import kd.bos.workflow.service.WorkflowService;

public class ServiceFactory {

    private static final Facade FACADE = new Facade();

    public static Object getService(Class<?> type) {
        return FACADE;
    }

    private static class Facade implements WorkflowService, IWorkflowCoreService {

        @Override
        public Object getService(Class<?> type) {
            return ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getService(type);
        }

        @Override
        public TaskService getTaskService() {
            return (TaskService) getService(TaskService.class);
        }
    }
}
