/*
 * Sends the three biz-task listener callbacks to a configured external interface. Each callback
 * calls execute with its own ExtItfCallerType. execute evaluates the injected implementation value
 * against the task and passes the resulting string, together with the task, event name and params,
 * to ExternalInterfaceUtil. The implementation must be set before any callback fires.
 */
package kd.bos.workflow.task.invocation;

import java.util.Map;

import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.extitf.ExtItfCallerType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.el.FixedValue;
import kd.bos.workflow.task.listeners.BizTaskListener;

/**
 * 处理第三方标准扩展接口的业务任务抽象监听器
 *
 */
public abstract class AbstractExtItfBizTaskListener implements BizTaskListener {

    private static final long serialVersionUID = 1L;

    /**
     * 标准扩展接口
     */
    private FixedValue implementation;

    public FixedValue getImplementation() {
        return implementation;
    }

    public void setImplementation(FixedValue implementation) {
        this.implementation = implementation;
    }

    @Override
    public void beforeHandleTask(AgentTask agentTask, String eventName, Map<String, Object> params) {
        this.execute(ExtItfCallerType.BEFOREHANDLETASK, agentTask, eventName, params);
    }

    @Override
    public void handleTask(AgentTask agentTask, String eventName, Map<String, Object> params) {
        this.execute(ExtItfCallerType.HANDLETASK, agentTask, eventName, params);
    }

    @Override
    public void afterHandleTask(AgentTask agentTask, String eventName, Map<String, Object> params) {
        this.execute(ExtItfCallerType.AFTERHANDLETASK, agentTask, eventName, params);
    }

    /**
     * 执行第三方标准扩展接口
     */
    protected void execute(ExtItfCallerType type, AgentTask agentTask, String evtName,
        Map<String, Object> executeParam) {
        // The task is cast to VariableScope, so the AgentTask must also implement it. The
        // evaluated value must be a String or the cast throws ClassCastException, and an unset
        // implementation causes a NullPointerException here.
        String impl = (String)this.getImplementation().getValue((VariableScope)agentTask);
        // The external interface receives the arguments positionally, always in the order task,
        // event name, params.
        ExternalInterfaceUtil.executeExtItf(type, impl, new Object[] {agentTask, evtName, executeParam});
    }

}
