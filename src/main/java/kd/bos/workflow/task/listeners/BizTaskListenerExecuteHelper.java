/*
 * Finds and runs the business task listeners for a task event. Before and handle run at once,
 * while after-handle defers the same call until the current command context closes. Candidates
 * come from three built-in defaults plus the task model's own listeners and are filtered by event,
 * invocation type and, for completion, the audit opinion. Each one is built by
 * DefaultBizTaskListenerFactory and run through the engine's delegate interceptor, with a
 * thread-local storage marker lifted around the batch.
 */
package kd.bos.workflow.task.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.thread.ThreadTruck;
import kd.bos.workflow.bpmn.converter.util.ModelConfigUtil;
import kd.bos.workflow.bpmn.model.ActivitiListener;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.BaseTaskListener;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.interceptor.DelegateInterceptor;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.exception.ExceptionUtil;
import kd.bos.workflow.exception.WFBizException;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.service.WfTraceType;
import kd.bos.workflow.task.enumeration.ListenerInvocationType;
import kd.bos.workflow.task.enumeration.TaskOperation;
import kd.bos.workflow.task.invocation.BizTaskListenerInvocation;
import kd.bos.workflow.task.listeners.Factory.BizTaskListenerFactory;
import kd.bos.workflow.task.listeners.Factory.DefaultBizTaskListenerFactory;
import kd.bos.workflow.task.model.BizTask;
import kd.bos.workflow.task.service.ServiceFactory;
import kd.bos.workflow.task.service.TaskModelService;

public class BizTaskListenerExecuteHelper {

	private static final Log logger = LogFactory.getLog(BizTaskListenerExecuteHelper.class);

	public static BizTaskListenerExecuteHelper create() {
		// Obtained from ServiceFactory rather than constructed directly; the after-handle close
		// listener also goes through create(), so deferred runs use the same lookup.
		return ServiceFactory.getService(BizTaskListenerExecuteHelper.class);
	}

	/**
	 * Execute BeforeHandleBizTaskListeners
	 */
	public void executeBeforeHandleBizTaskListener(TaskEntity taskEntity, String eventName, Map<String, Object> params) {
		executeBizTaskListeners(taskEntity, eventName, ListenerInvocationType.BEFOREHANDLE, params);
	}

	/**
	 * Execute HandleBizTaskListeners
	 */
	public void executeHandleBizTaskListener(TaskEntity taskEntity, String eventName, Map<String, Object> params) {
		executeBizTaskListeners(taskEntity, eventName, ListenerInvocationType.HANDLE, params);
	}

	/**
	 * Execute AfterHandleBizTaskListeners once the command context closes
	 */
	public void executeAfterHandleBizTaskListener(TaskEntity taskEntity, String eventName, Map<String, Object> params) {
		String aim = "afterHandle_" + eventName;
		// Nothing runs now; the close listener calls executeBizTaskListeners with AFTERHANDLE when
		// the current command context closes, holding the same task entity and params map by
		// reference until then.
		Context.getCommandContext().addCloseListener(
				new ExecuteBizTaskAfterHandleListener(aim, taskEntity, eventName, ListenerInvocationType.AFTERHANDLE, params));
	}

	/**
	 * Runs the listeners matching the event name and invocation type.
	 */
	protected void executeBizTaskListeners(TaskEntity taskEntity, String eventName,
			ListenerInvocationType invocationType, Map<String, Object> params) {
		// A null map becomes a fresh empty one so the filter and invocations can call params.get;
		// anything listeners put into it is then not visible to the caller.
		if (params == null) {
			params = new HashMap<>();
		}
		List<ActivitiListener> listeners = getTargetBizTaskListeners(taskEntity, eventName, invocationType, params);
		if (listeners.isEmpty()) {
			return;
		}
		// 如果 separateStorageKey 为 "taskModle"，执行监听器期间暂时移除，结束后恢复
		Object taskModel = ThreadTruck.get("separateStorageKey");
		if (taskModel != null && "taskModle".equalsIgnoreCase((String) taskModel)) {
			ThreadTruck.remove("separateStorageKey");
		}
		try {
			for (ActivitiListener activitiListener : listeners) {
				// eventName后面拼上操作标识
				String operation = activitiListener.getOperation();
				BaseTaskListener bizTaskListener = createBizTaskListener(activitiListener);
				// The entity's event name gets the listener's operation appended, so operation all
				// gives eventName + "@all"; the invocation itself still receives the bare
				// eventName.
				taskEntity.setEventName(eventName + "@" + operation);
				taskEntity.setCurrentActivitiListener(activitiListener);
				try {
					DelegateInterceptor delegateInterceptor = Context.getProcessEngineConfiguration()
							.getDelegateInterceptor();
					delegateInterceptor
							.handleInvocation(new BizTaskListenerInvocation((BizTaskListener) bizTaskListener,
									eventName, taskEntity, invocationType, params));
				} catch (Exception e) {
					// Without a trace job, every exception, even a WFBizException, is wrapped in
					// WFEngineException and stops the remaining listeners; the boundary handling
					// below applies only inside a job.
					if (WfTraceType.getOrCreate() == null || WfTraceType.getOrCreate().getJobInfo() == null) {
						throw new WFEngineException("Exception while invoking TaskListener: " + e.getMessage(), e);
					}
					// A KDBizException, bare or as the cause of a WFBizException, that matches a
					// boundary event on the task's execution sets execution type enterBoundary and
					// is swallowed, so the loop continues; otherwise it is rethrown unchanged.
					if (e instanceof WFBizException && ((WFBizException) e).getCause() != null
							&& ((WFBizException) e).getCause() instanceof KDBizException) {
						KDBizException kdBizException = (KDBizException) ((WFBizException) e).getCause();
						if (ExceptionUtil.matchBoundryException(kdBizException, taskEntity.getExecution())) {
							taskEntity.setExecutionType("enterBoundary");
						} else
							throw e;
					} else if (e instanceof KDBizException) {
						KDBizException kdBizException = (KDBizException) e;
						if (ExceptionUtil.matchBoundryException(kdBizException, taskEntity.getExecution())) {
							taskEntity.setExecutionType("enterBoundary");
						} else
							throw e;
					} else {
						// Other WFBizExceptions pass through as they are; any remaining exception
						// is wrapped in WFEngineException.
						if (e instanceof WFBizException)
							throw e;
						else
							throw new WFEngineException("Exception while invoking BizTaskListener: " + e.getMessage(),
									e);
					}

				} finally {
					// Cleared after every listener, whether it succeeded, was swallowed or threw,
					// so the entity keeps no stale event name or listener after the batch.
					taskEntity.setEventName(null);
					taskEntity.setCurrentActivitiListener(null);
				}
			}
		} finally {
			// Runs even when a listener throws; the marker is put back in the exact form taskModle
			// whatever its original letter case.
			if (taskModel != null && "taskModle".equalsIgnoreCase((String) taskModel)) {
				ThreadTruck.put("separateStorageKey", "taskModle");
			}
		}
	}

	/**
	 * Builds candidates in a fixed order, defaults first and then the task model's listeners, each
	 * merged through ModelConfigUtil.addUniqueListeners, and keeps those whose event and
	 * invocation type name match, ignoring case.
	 */
	private List<ActivitiListener> getTargetBizTaskListeners(TaskEntity taskEntity, String eventName,
			ListenerInvocationType invocationType, Map<String, Object> params) {
		logger.info(String.format("task[%s] is null when invoke event [%s]", taskEntity.getId(), eventName));
		String taskModelNumber = taskEntity.getTaskDefinitionKey();
		TaskModelService taskModelService = TaskModelService.create();
		BizTask bizTask = taskModelService.getTaskModelDefinition(taskModelNumber);
		List<ActivitiListener> listeners = new ArrayList<>();

		// 任务默认监听器
        List<ActivitiListener> defaultListeners = getTaskDefaultListeners();
        ModelConfigUtil.addUniqueListeners(listeners, defaultListeners);
        logger.info(String.format("listeners1:%s", WfUtils.listToString(listeners, ",")));

		List<ActivitiListener> taskListeners = getTaskModelListeners(bizTask);
		ModelConfigUtil.addUniqueListeners(listeners, taskListeners);
		logger.info(String.format("listeners2:%s", WfUtils.listToString(listeners, ",")));

		List<ActivitiListener> targetActivitiListeners = new ArrayList<>(listeners.size());
		for (ActivitiListener activitiListener : listeners) {
			String event = activitiListener.getEvent();
			logger.info(String.format(
					"--executeTaskListeners: event[%s], listenerType[%s], eventOperation[%s], decisionScene[%s], imple[%s], taskId[%s]",
					event, eventName, activitiListener.getOperation(), params.get("decisionScene"),
					activitiListener.getImplementation(), taskEntity.getId()));
			if (!(event.equalsIgnoreCase(eventName)
					&& invocationType.name().equalsIgnoreCase(activitiListener.getInvocationType()))) {
				continue;
			}
			if (TaskOperation.COMPLETE.getValue().equals(eventName)) {
				// 当前审批事件只触发与当前传入的审批意见匹配的监听器
				String operation = activitiListener.getOperation();
				Object auditNumber = params.get("auditNumber");
				// For completion the listener's operation must be all or equal the auditNumber
				// param: with auditNumber approve, listeners with all or approve run and one with
				// reject is skipped; with no auditNumber only all runs.
				if ("all".equals(operation) || (auditNumber != null && auditNumber.equals(operation))) {
					targetActivitiListeners.add(activitiListener);
				}
				continue;
			}

			// Other events ignore the operation, which is why the create message listener with an
			// empty operation still runs.
			targetActivitiListeners.add(activitiListener);
		}

		return targetActivitiListeners;
	}

	/**
	 * Three built-in listeners lead the list: BizTaskCompleteListener during handling of
	 * completion, and MessageNotifyListener after handling of both creation and completion, all of
	 * class type and not user defined.
	 */
	private List<ActivitiListener> getTaskDefaultListeners() {
		List<ActivitiListener> listeners = new ArrayList<>();
		ActivitiListener taskComplete = new ActivitiListener();
		taskComplete.setEvent(TaskOperation.COMPLETE.getValue());
		taskComplete.setImplementation("kd.bos.workflow.task.listeners.buidin.BizTaskCompleteListener");
		taskComplete.setImplementationType("class");
		taskComplete.setUserDefinied(Boolean.FALSE);
		taskComplete.setOperation("all");
		taskComplete.setInvocationType(ListenerInvocationType.HANDLE.name());
		listeners.add(taskComplete);

		ActivitiListener comingMsg = new ActivitiListener();
		comingMsg.setEvent(TaskOperation.CREATE.getValue());
		comingMsg.setImplementation("kd.bos.workflow.task.listeners.buidin.MessageNotifyListener");
		comingMsg.setImplementationType("class");
		comingMsg.setUserDefinied(Boolean.FALSE);
		comingMsg.setOperation("");
		comingMsg.setInvocationType(ListenerInvocationType.AFTERHANDLE.name());
		listeners.add(comingMsg);
		
		ActivitiListener leaveMsg = new ActivitiListener();
		leaveMsg.setEvent(TaskOperation.COMPLETE.getValue());
		leaveMsg.setImplementation("kd.bos.workflow.task.listeners.buidin.MessageNotifyListener");
		leaveMsg.setImplementationType("class");
		leaveMsg.setUserDefinied(Boolean.FALSE);
		leaveMsg.setOperation("all");
		leaveMsg.setInvocationType(ListenerInvocationType.AFTERHANDLE.name());
		listeners.add(leaveMsg);
		return listeners;
	}

	/**
	 * A new factory is made per call. An implementation accepted by
	 * ExternalInterfaceUtil.isValidValue is wrapped by its implementation type; otherwise a class
	 * type builds a delegate for that class; any other case returns null.
	 */
	private BaseTaskListener createBizTaskListener(ActivitiListener activitiListener) {
		BaseTaskListener bizTaskListener = null;
		BizTaskListenerFactory listenerFactory = new DefaultBizTaskListenerFactory();
		if (ExternalInterfaceUtil.isValidValue(activitiListener.getImplementation())) {
			bizTaskListener = listenerFactory.createExtItfBizTaskListener(activitiListener.getImplementationType(),
					activitiListener);
		} else if ("class".equalsIgnoreCase(activitiListener.getImplementationType())) {
			bizTaskListener = listenerFactory.createBizTaskListener(activitiListener);
		}

		return bizTaskListener;
	}

	private List<ActivitiListener> getTaskModelListeners(BizTask bizTask) {
		List<ActivitiListener> taskListeners = new ArrayList<>();
		taskListeners.addAll(bizTask.getTaskListeners());
		return taskListeners;
	}
}
