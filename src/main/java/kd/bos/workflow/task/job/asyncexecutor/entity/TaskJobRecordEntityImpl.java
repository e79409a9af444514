/*
 * Running task job entity of type wf_taskjobrecord that stores the task id under the taskid key of
 * its DynamicObject. The accessors read and write that key, and getPersistentState adds it to the
 * parent's state map.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityImpl;

public class TaskJobRecordEntityImpl extends JobEntityImpl implements TaskJobRecordEntity {
	
	public TaskJobRecordEntityImpl(String dynObjTypeName) {
		super(dynObjTypeName);
	}

	public TaskJobRecordEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
	}

	public TaskJobRecordEntityImpl() {
		super();
	}
	
	/**
	 * Declared final, so every subclass reports this type name.
	 */
	public final String getDynObjTypeName() {
		return "wf_taskjobrecord";
	}

	@Override
	public Object getPersistentState() {
		Map<String, Object> persistentState = (Map<String, Object>) super.getPersistentState();
		// Adds taskid so the task id is included in the state map the parent builds.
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
		// Prints only the id.
		return "TaskJobEntity [id=" + getId() + "]";
	}
	
}
