/*
 * Contract for business task listeners: three optional hooks around handling a task, each given
 * the task, the operation and a parameter map, and each a no-op by default.
 */
package kd.bos.workflow.task.listeners;

import java.util.Map;

import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.delegate.BaseTaskListener;

public interface BizTaskListener extends BaseTaskListener{

	default void beforeHandleTask(final AgentTask entity, final String operation,
			final Map<String, Object> mapparam) {;}
	
	default void handleTask(final AgentTask entity, final String operation, final Map<String, Object> mapparam) {;}

	default void afterHandleTask(final AgentTask entity, final String operation,
			final Map<String, Object> mapparam) {;}
}
