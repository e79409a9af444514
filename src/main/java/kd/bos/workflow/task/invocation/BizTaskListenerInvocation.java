/*
 * Carries one biz-task listener call as a DelegateInvocation. The constructor captures the
 * listener, task entity, event name, phase and params. invoke dispatches to beforeHandleTask,
 * handleTask or afterHandleTask according to the phase and always returns null. getTarget returns
 * the listener as the invocation's target.
 */
package kd.bos.workflow.task.invocation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.workflow.engine.impl.delegate.invocation.DelegateInvocation;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.task.enumeration.ListenerInvocationType;
import kd.bos.workflow.task.listeners.BizTaskListener;

public class BizTaskListenerInvocation extends DelegateInvocation {
    protected final BizTaskListener bizTaskListener;
    protected final String eventName;
    protected final ListenerInvocationType invocationType;
    private TaskEntity taskEntity;
    /**
     * The constructor replaces this empty default with its argument, so a null argument leaves
     * params null, and the listener receives the caller's own map.
     */
    private Map<String, Object> params = new HashMap<>();

    public BizTaskListenerInvocation(BizTaskListener bizTaskListener, String eventName, TaskEntity taskEntity,
        ListenerInvocationType invocationType, Map<String, Object> params) {
        this.bizTaskListener = bizTaskListener;
        this.taskEntity = taskEntity;
        this.invocationType = invocationType;
        this.eventName = eventName;
        this.params = params;
    }

    @Override
    protected Object invoke() {
        // A null invocationType throws NullPointerException at this switch.
        switch (invocationType) {
            case BEFOREHANDLE:
                bizTaskListener.beforeHandleTask(taskEntity, eventName, params);
                break;
            case HANDLE:
                bizTaskListener.handleTask(taskEntity, eventName, params);
                break;
            case AFTERHANDLE:
                bizTaskListener.afterHandleTask(taskEntity, eventName, params);
                break;
            // Any invocation type other than the three handled phases does nothing.
            default:
                break;
        }
        return null;
    }

    @Override
    public Object getTarget() {
        return bizTaskListener;
    }

}
