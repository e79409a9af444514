/*
 * Dead-letter job entity of type wf_taskdeadletterjob that stores the task id under the taskid key
 * of its DynamicObject. The accessors read and write that key, and getPersistentState adds it to
 * the parent's state map. getDynObjTypeName is final, so subclasses always report this type name.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntityImpl;

public class TaskDeadLetterJobEntityImpl extends DeadLetterJobEntityImpl implements TaskDeadLetterJobEntity {
	
	private static final long serialVersionUID = 1L;
	
	public TaskDeadLetterJobEntityImpl() {
		super();
	}

	public TaskDeadLetterJobEntityImpl(String dynObjTypeName) {
		super(dynObjTypeName);
	}

	public TaskDeadLetterJobEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
	}

	public final String getDynObjTypeName() {
		return "wf_taskdeadletterjob";
	}
	
	@Override
	public Object getPersistentState() {
		Map<String, Object> persistentState = (Map<String, Object>) super.getPersistentState();
		// Puts taskid into the parent's map so the task id is part of the reported state.
		persistentState.put(TASKID, getTaskId());
		
		return persistentState;
	}
	
	@Override
	@SimplePropertyAttribute(name = TASKID)
	public Long getTaskId() {
		return dynamicObject.getLong(TASKID);
	}

	@Override
	public void setTaskId(Long taskId) {
		dynamicObject.set(TASKID, taskId);
	}
	
	@Override
	public String toString() {
		// Only the id is printed, keeping log lines short.
		return "TaskDeadLetterJobEntityImpl [id=" + getId() + "]";
	}

}
