/*
 * Runs a biz-task listener that is named by its class. Each of the three callbacks maps to a
 * ListenerInvocationType and goes through invocateBizTaskListener. That method creates the
 * listener from the class name and field declarations on first use, wraps the call in a
 * BizTaskListenerInvocation and hands it to the engine's delegate interceptor. The created
 * listener is cached and reused for every later call on the same delegate. Each callback casts the
 * AgentTask to TaskEntity, so the task passed in must be one.
 */
package kd.bos.workflow.task.invocation;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.bpmn.model.MapExceptionEntry;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.Expression;
import kd.bos.workflow.engine.impl.bpmn.behavior.AbstractBpmnActivityBehavior;
import kd.bos.workflow.engine.impl.bpmn.helper.ClassDelegate;
import kd.bos.workflow.engine.impl.bpmn.parser.FieldDeclaration;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFIllegalArgumentException;
import kd.bos.workflow.task.enumeration.ListenerInvocationType;
import kd.bos.workflow.task.listeners.BizTaskListener;

public class BizTaskClassDelegate extends AbstractBpmnActivityBehavior implements BizTaskListener {

    private static final long serialVersionUID = 1L;
    private static final String DOESN_T_IMPLEMENT = " doesn't implement ";

    protected String serviceTaskId;
    protected String className;
    protected List<FieldDeclaration> fieldDeclarations;
    protected BizTaskListener bizTaskListenerInstance;
    protected Expression skipExpression;
    protected List<MapExceptionEntry> mapExceptions;

    public BizTaskClassDelegate(String className, List<FieldDeclaration> fieldDeclarations, Expression skipExpression) {
        this.className = className;
        this.fieldDeclarations = fieldDeclarations;
        this.skipExpression = skipExpression;
    }

    /**
     * Chains to the three-argument constructor, then adds the activity id and the exception
     * mappings.
     */
    public BizTaskClassDelegate(String id, String className, List<FieldDeclaration> fieldDeclarations,
        Expression skipExpression, List<MapExceptionEntry> mapExceptions) {
        this(className, fieldDeclarations, skipExpression);
        this.serviceTaskId = id;
        this.mapExceptions = mapExceptions;
    }

    /**
     * Leaves skipExpression null. This constructor and the three-argument one both leave
     * serviceTaskId and mapExceptions null.
     */
    public BizTaskClassDelegate(String className, List<FieldDeclaration> fieldDeclarations) {
        this(className, fieldDeclarations, null);
    }

    @Override
    public void beforeHandleTask(AgentTask agentTask, String eventName, Map<String, Object> params) {
        invocateBizTaskListener((TaskEntity)agentTask, eventName, ListenerInvocationType.BEFOREHANDLE, params);
    }

    @Override
    public void handleTask(AgentTask agentTask, String eventName, Map<String, Object> params) {
        invocateBizTaskListener((TaskEntity)agentTask, eventName, ListenerInvocationType.HANDLE, params);
    }

    @Override
    public void afterHandleTask(AgentTask agentTask, String eventName, Map<String, Object> params) {
        invocateBizTaskListener((TaskEntity)agentTask, eventName, ListenerInvocationType.AFTERHANDLE, params);
    }

    private void invocateBizTaskListener(TaskEntity taskEntity, String eventName,
        ListenerInvocationType invocationType, Map<String, Object> params) {
        // The listener is created on the first callback and kept, so the field declarations are
        // applied only at that first instantiation.
        if (bizTaskListenerInstance == null) {
            bizTaskListenerInstance = getBizTaskListenerInstance();
        }
        try {
            // The listener is not called directly. The invocation object goes to the delegate
            // interceptor taken from the engine configuration in the current Context.
            Context.getProcessEngineConfiguration().getDelegateInterceptor().handleInvocation(
                new BizTaskListenerInvocation(bizTaskListenerInstance, eventName, taskEntity, invocationType, params));
        } catch (WFEngineException e) {
            // Engine exceptions are rethrown as they are, so they are not wrapped a second time.
            throw e;
        } catch (Exception e) {
            // The wrapped message holds the task id, the event name and the full stack trace text,
            // and the original exception stays attached as the cause. For example, a failure in
            // handleTask for task 42 on event X yields a message naming task 42, X and that trace.
            String exceptionMsg = WfUtils.getExceptionStacktrace(e);
            throw new WFEngineException(String.format(
                "BizTaskListener has Exception while bizTask [%s]-[%s] and exceptionMsg [%s]", taskEntity.getId(),
                eventName, exceptionMsg), e);
        }
    }

    private BizTaskListener getBizTaskListenerInstance() {
        Object delegateInstance = instantiateDelegate(className, fieldDeclarations);
        // A class that does not implement BizTaskListener is rejected with
        // WFIllegalArgumentException naming that class. A null instance fails the instanceof test
        // and then throws NullPointerException at getClass.
        if (delegateInstance instanceof BizTaskListener) {
            return (BizTaskListener)delegateInstance;
        } else {
            throw new WFIllegalArgumentException(delegateInstance.getClass().getName() + DOESN_T_IMPLEMENT
                + BizTaskListener.class);
        }
    }

    /**
     * Overridable hook for building the listener object. The default hands the class name and
     * field declarations to ClassDelegate.defaultInstantiateDelegate.
     */
    protected Object instantiateDelegate(String className, List<FieldDeclaration> fieldDeclarations) {
        return ClassDelegate.defaultInstantiateDelegate(className, fieldDeclarations);
    }

}
