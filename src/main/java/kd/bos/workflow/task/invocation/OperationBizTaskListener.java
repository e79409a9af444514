package kd.bos.workflow.task.invocation;

import java.util.Map;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.delegate.DelegateExecution;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.extitf.ExtItfCallerType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;

/**
 * 处理任务操作的业务任务监听器<br>
 *
 */
public class OperationBizTaskListener extends AbstractExtItfBizTaskListener {

    private static final long serialVersionUID = 1L;

    public void notify(AgentExecution execution) {
        this.execute(ExtItfCallerType.OPERATION, execution);
    }

    public void notifyByWithdraw(AgentExecution execution) {
        this.execute(ExtItfCallerType.OPERATION_WITHDRAW, execution);
    }

    /**
     * Task overloads delegate to the task's execution, so they share the execution-based argument
     * layout.
     */
    public void notify(AgentTask task) {
        this.execute(ExtItfCallerType.OPERATION, task.getExecution());
    }

    public void notifyByWithdraw(AgentTask task) {
        this.execute(ExtItfCallerType.OPERATION_WITHDRAW, task.getExecution());
    }

    @Override
    public void afterHandleTask(AgentTask task, String evtName, Map<String, Object> executeParam) {
        // Overrides the parent so the after-handle phase runs with the OPERATION caller type
        // rather than AFTERHANDLETASK; the before and handle phases keep the parent behavior. The
        // arguments keep the OPERATION layout of execute, with the biz task in the execution's place.
        String impl = (String)this.getImplementation().getValue((VariableScope)task);
        TaskEntity taskEntity = (TaskEntity)task;
        ExternalInterfaceUtil.executeExtItf(ExtItfCallerType.OPERATION, impl, new Object[] {taskEntity.getEntityNumber(), taskEntity.getBusinessKey(), task, task});
    }

    /**
     * 执行第三方标准扩展接口
     * 
     * @param type 标准扩展接口调用类型
     * @param execution 流程执行实例
     */
    protected void execute(ExtItfCallerType type, AgentExecution execution) {
        // The double cast goes through Object because AgentExecution is not statically a
        // DelegateExecution. The runtime object must implement both, and must also be an
        // ExecutionEntity for the next two lines.
        String impl = (String)this.getImplementation().getValue((DelegateExecution)(Object)execution);
        String entityNumber = ((ExecutionEntity)execution).getEntityNumber();
        String businessKey = ((ExecutionEntity)execution).getBusinessKey();
        // Argument order is entity number, business key, then the execution passed twice, unlike
        // the three-element layout the task callbacks use.
        ExternalInterfaceUtil.executeExtItf(type, impl, new Object[] {entityNumber, businessKey, execution, execution});
    }
    
}
