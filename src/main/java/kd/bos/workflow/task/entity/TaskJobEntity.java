package kd.bos.workflow.task.entity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.task.job.asyncexecutor.entity.AbstractTaskJobEntityImpl;

/**
 * The log record ("channel log") of a task channel job or to-do, stored as "wf_taskjob": the job
 * it was made from (matched by its root job id), the task, the channel, the event type and the
 * to-do state. It is a job entity, so a record can be copied back into an executable job on retry.
 */
public class TaskJobEntity extends AbstractTaskJobEntityImpl {

    private static final long serialVersionUID = 1L;

    public static final String ENTITYNAME = "wf_taskjob";
    public static final String TODOSTATE = "todostate";
    public static final String CHANNELNUMBER = "channelnumber";
    public static final String EVENTTYPE = "eventtype";
    public static final String ENTITYNUMBER = "entitynumber";

    /**
     * State of the to-do the record logs: not handled yet, handled, or failed. Only a failed
     * record may be retried.
     */
    public enum TodoState {
        UNTREATED, DEALSUCCESS, DEALFAIL
    }

    public TaskJobEntity() {
        super();
    }

    public TaskJobEntity(DynamicObject dynamicObject) {
        super(dynamicObject);
    }

    @Override
    public String getDynObjTypeName() {
        return ENTITYNAME;
    }

    @Override
    public Long getTaskId() {
        return dynamicObject.getLong(TASKID);
    }

    @Override
    public void setTaskId(Long taskId) {
        dynamicObject.set(TASKID, taskId);
    }

    /** The name of a {@link TodoState}. */
    public String getTodoState() {
        return dynamicObject.getString(TODOSTATE);
    }

    public void setTodoState(String todoState) {
        dynamicObject.set(TODOSTATE, todoState);
    }

    public void setChannelNumber(String channelNumber) {
        dynamicObject.set(CHANNELNUMBER, channelNumber);
    }

    public void setEventType(String eventType) {
        dynamicObject.set(EVENTTYPE, eventType);
    }

    public void setEntityNumber(String entityNumber) {
        dynamicObject.set(ENTITYNUMBER, entityNumber);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getPersistentState() {
        Map<String, Object> persistentState = (Map<String, Object>) super.getPersistentState();
        // These are put after the inherited state, so their values win over any key of the same
        // name it already holds.
        for (String field : new String[] { TASKID, TODOSTATE, CHANNELNUMBER, EVENTTYPE, ENTITYNUMBER }) {
            persistentState.put(field, dynamicObject.get(field));
        }
        return persistentState;
    }

    @Override
    public String toString() {
        // Only the id and root job id are printed; the root id ties a record to the job it logs.
        return "TaskJobEntity [id=" + getId() + ", rootJobId=" + getRootJobId() + "]";
    }
}
