/*
 * Two ways to build a listener from a definition: wrapped by implementation type for external
 * interfaces, or directly as a class.
 */
package kd.bos.workflow.task.listeners.Factory;

import kd.bos.workflow.bpmn.model.ActivitiListener;
import kd.bos.workflow.task.listeners.BizTaskListener;

public interface BizTaskListenerFactory {
	BizTaskListener createExtItfBizTaskListener(String type, ActivitiListener activitiListener);

	BizTaskListener createBizTaskListener(ActivitiListener activitiListener);
}
