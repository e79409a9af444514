// Stand-in for the workflow engine: the values every kind of job keeps in its data entity.
package kd.bos.workflow.engine.impl.persistence.entity.job;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.asyncexecutor.RepeatJobModel;
import kd.bos.workflow.engine.impl.persistence.entity.EntityImpl;

public abstract class AbstractJobEntityImpl extends EntityImpl implements AbstractJobEntity {

    private static final long serialVersionUID = 1L;

    /** The persisted job fields (see getPersistentState). */
    protected static final String[] FIELDS = { "id", "jobtype", "jobhandlertype", "jobhandlerconfiguration", "retries",
        "exceptionmessage", "state", "source", "rootjobid", "businesskey", "duedate", "exclusive", "lockownerid",
        "lockexpirationtime", "executor", "roottraceno", "createdate" };

    public AbstractJobEntityImpl() {
        super();
    }

    public AbstractJobEntityImpl(String dynObjTypeName) {
        super(dynObjTypeName);
    }

    public AbstractJobEntityImpl(DynamicObject dynamicObject) {
        super(dynamicObject);
    }

    public String getJobType() {
        return dynamicObject.getString("jobtype");
    }

    public void setJobType(String jobType) {
        dynamicObject.set("jobtype", jobType);
    }

    public String getJobHandlerType() {
        return dynamicObject.getString("jobhandlertype");
    }

    public void setJobHandlerType(String jobHandlerType) {
        dynamicObject.set("jobhandlertype", jobHandlerType);
    }

    public String getJobHandlerConfiguration() {
        return dynamicObject.getString("jobhandlerconfiguration");
    }

    public void setJobHandlerConfiguration(String jobHandlerConfiguration) {
        dynamicObject.set("jobhandlerconfiguration", jobHandlerConfiguration);
    }

    public int getRetries() {
        return dynamicObject.getInt("retries");
    }

    public void setRetries(int retries) {
        dynamicObject.set("retries", retries);
    }

    public String getExceptionMessage() {
        return dynamicObject.getString("exceptionmessage");
    }

    public void setExceptionMessage(String exceptionMessage) {
        dynamicObject.set("exceptionmessage", exceptionMessage);
    }

    public String getState() {
        return dynamicObject.getString("state");
    }

    public void setState(String state) {
        dynamicObject.set("state", state);
    }

    public String getSource() {
        return dynamicObject.getString("source");
    }

    public void setSource(String source) {
        dynamicObject.set("source", source);
    }

    public Long getRootJobId() {
        return dynamicObject.getLong("rootjobid");
    }

    public void setRootJobId(Long rootJobId) {
        dynamicObject.set("rootjobid", rootJobId);
    }

    public String getBusinessKey() {
        return dynamicObject.getString("businesskey");
    }

    public void setBusinessKey(String businessKey) {
        dynamicObject.set("businesskey", businessKey);
    }

    public Date getDuedate() {
        return dynamicObject.getDate("duedate");
    }

    public void setDuedate(Date duedate) {
        dynamicObject.set("duedate", duedate);
    }

    public void setExclusive(boolean exclusive) {
        dynamicObject.set("exclusive", exclusive);
    }

    public void setLockOwner(String lockOwner) {
        dynamicObject.set("lockownerid", lockOwner);
    }

    public Date getLockExpirationTime() {
        return dynamicObject.getDate("lockexpirationtime");
    }

    public void setLockExpirationTime(Date lockExpirationTime) {
        dynamicObject.set("lockexpirationtime", lockExpirationTime);
    }

    public String getExecutor() {
        return dynamicObject.getString("executor");
    }

    public void setExecutor(String executor) {
        dynamicObject.set("executor", executor);
    }

    public void setRootTraceNo(String rootTraceNo) {
        dynamicObject.set("roottraceno", rootTraceNo);
    }

    @SuppressWarnings("unchecked")
    public RepeatJobModel getRepeatJobModel() {
        String configuration = getJobHandlerConfiguration();
        if (WfUtils.isEmpty(configuration)) {
            return null;
        }
        Object saved = SerializationUtils.fromJsonString(configuration, Map.class).get("_lockKey_");
        if (!(saved instanceof Map)) {
            return null;
        }
        Map<String, Object> model = (Map<String, Object>) saved;
        Object strategy = model.get("repeatJobStrategy");
        return new RepeatJobModel((String) model.get("lockKey"),
            strategy == null ? null : RepeatJobModel.JobLockedStrategy.valueOf(strategy.toString()), (String) model.get("name"));
    }

    /** The persisted values, by field name. */
    @Override
    public Object getPersistentState() {
        Map<String, Object> persistentState = new HashMap<>();
        for (String field : FIELDS) {
            persistentState.put(field, dynamicObject.get(field));
        }
        return persistentState;
    }
}
