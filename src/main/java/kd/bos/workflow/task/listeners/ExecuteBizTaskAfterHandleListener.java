/*
 * Command context close listener that replays business task listeners once the handling command's
 * context closes. It stores the task entity, event name, invocation type and params given at
 * registration and on close passes them to executeBizTaskListeners; the aim string goes only to
 * the superclass.
 */
package kd.bos.workflow.task.listeners;

import java.util.Map;

import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.interceptor.DefaultCommandContextCloseListener;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.task.enumeration.ListenerInvocationType;

public class ExecuteBizTaskAfterHandleListener extends DefaultCommandContextCloseListener{

    protected TaskEntity taskEntity;
    protected String eventName;
	protected ListenerInvocationType invocationType;
	protected Map<String, Object> params;

	public ExecuteBizTaskAfterHandleListener(String aim, TaskEntity taskEntity, String eventName, ListenerInvocationType invocationType, Map<String,Object> params) {
		super(aim);
		this.invocationType = invocationType;
		this.taskEntity = taskEntity;
		this.eventName = eventName;
		this.params = params;
	}

    @Override
    public void closed(CommandContext commandContext) {
        // A helper is looked up through create() at close time, not at registration.
        BizTaskListenerExecuteHelper.create().executeBizTaskListeners(taskEntity, eventName, this.invocationType, params);
    }
    
}
