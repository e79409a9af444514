/*
 * Task timer job entity that adds a task id to the generic timer job, bound to the wf_tasktimerjob
 * dynamic object. The task id is read and written directly on the backing dynamic object and is
 * put into the map returned by getPersistentState.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.workflow.engine.impl.persistence.entity.job.TimerJobEntityImpl;

/**
 * @description 任务异步定时作业实体扩展实现类
 */
public class TaskTimerJobEntityImpl extends TimerJobEntityImpl implements TaskTimerJobEntity {

    private static final long serialVersionUID = 1L;

    // 构造方法-----------------------------------------------------------------
    public TaskTimerJobEntityImpl() {
    }

    public TaskTimerJobEntityImpl(DynamicObject dynamicObject) {
        super(dynamicObject);
    }

	public TaskTimerJobEntityImpl(String dynObjTypeName) {
		super(dynObjTypeName);
	}

    //实例的字段-------------------------------------------------------
    @Override
    public final String getDynObjTypeName() {
    	// Fixed and final, whatever type name the String constructor received.
    	return "wf_tasktimerjob";
	}

	@Override
	public Object getPersistentState() {
		// The base result is cast to a map and changed in place, so the base class must return a
		// mutable Map; the task id is added under TASKID before returning.
		Map<String, Object> persistentState = (Map<String, Object>) super.getPersistentState();
		persistentState.put(TASKID, getTaskId());
		return persistentState;
	}

    /**
	 * taskid
	 */
    @Override
    @SimplePropertyAttribute(name = TASKID)
    public Long getTaskId() {
    	return this.dynamicObject.getLong(TASKID);
    }
    @Override
    public void setTaskId(Long taskId) {
    	this.dynamicObject.set(TASKID, taskId);
    }

	// 其他方法--------------------------------------------------------
	public String toString() {
		return "TaskTimerJobEntity [id=" + getId() + "]";
	}

}
