/*
 * Abstract base joining the engine's job entity implementation with the task-id contract; it only
 * forwards its two constructors and leaves the task-id accessors to subclasses.
 */
package kd.bos.workflow.task.job.asyncexecutor.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.persistence.entity.job.AbstractJobEntityImpl;

public abstract class AbstractTaskJobEntityImpl extends AbstractJobEntityImpl implements AbstractTaskJobEntity {

	public static final String TASKID = "taskid";

	public AbstractTaskJobEntityImpl() {
		super();
	}

	public AbstractTaskJobEntityImpl(DynamicObject dynamicObject) {
		super(dynamicObject);
	}

}
