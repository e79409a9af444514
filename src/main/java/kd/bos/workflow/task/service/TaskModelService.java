/*
 * Declares the internal task-model service on top of the external interface it extends. It reads a
 * task model's definition, or one operation's definition, by model number, and checks whether any
 * outer task model exists. create fetches the implementation from the workflow service, where
 * TaskEngineConfigurationImpl registers one TaskModelServiceImpl under both interfaces.
 */
package kd.bos.workflow.task.service;

import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.task.TaskModelExternalService;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.model.BizTask;
import kd.bos.workflow.task.model.BizTaskOperate;

public interface TaskModelService extends TaskModelExternalService {
  
    /**
     * 获取TaskModelService的实现
     */
    public static TaskModelService create() {
        WorkflowService workflowService = (WorkflowService) kd.bos.workflow.service.impl.ServiceFactory.getService(WorkflowService.class);
        return (TaskModelService) workflowService.getService(TaskModelService.class);
    }
  
    /**
     * 根据编号获取对应的任务模型设置对象
     * @param taskModelNumber 模型编号
     * @return BizTask对象
     */
    public BizTask getTaskModelDefinition(String taskModelNumber);
  
    /**
     * 根据编号获取对应的任务模型操作按钮设置对象
     * @param taskModelNumber 模型编号
     * @param taskOperation 操作
     * @return BizTaskOperate对象
     */
    public BizTaskOperate getTaskModelOperateDefinition(String taskModelNumber,TaskOperation taskOperation);
    
    /**
     * 对外任务模型设置是否存在
     * @return 是否存在
     */
    public boolean isExistOuterTaskModelDefinition();

   
}
