// Stand-in for the workflow engine: the core service facade.
package kd.bos.workflow.service;

public interface IWorkflowCoreService {

    Object getService(Class<?> type);
}
