/*
 * Historic job record entity that keeps the task id in its backing DynamicObject under the taskid
 * key. Both accessors read and write that key directly, and getPersistentState adds the same value
 * to the parent's state map.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricJobRecordEntityImpl;

public class HistoricTaskJobRecordEntityImpl extends HistoricJobRecordEntityImpl implements HistoricTaskJobRecordEntity {
	
	private static final long serialVersionUID = 1L;

	public HistoricTaskJobRecordEntityImpl() {
		super();
	}

	public HistoricTaskJobRecordEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
	}

	@Override
	public Object getPersistentState() {
		Map<String, Object> persistentState = (Map<String, Object>) super.getPersistentState();
		// Adds taskid to the parent's map so the task id is part of the state this entity reports.
		persistentState.put(TASKID, getTaskId());
		
		return persistentState;
	}
	
	@Override
	@SimplePropertyAttribute(name = TASKID)
	public Long getTaskId() {
		// getLong reads the same key that setTaskId writes.
		return dynamicObject.getLong(TASKID);
	}

	@Override
	public void setTaskId(Long taskId) {
		dynamicObject.set(TASKID, taskId);
	}

}
