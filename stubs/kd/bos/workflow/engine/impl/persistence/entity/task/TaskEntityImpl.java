// Stand-in for the workflow engine: a running task, a row of "wf_task"; its users are rows of
// "wf_identitylink". The event name, current listener and execution type live only while a
// listener runs.
package kd.bos.workflow.engine.impl.persistence.entity.task;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.bpmn.model.ActivitiListener;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.persistence.entity.EntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntityManager;
import kd.bos.workflow.engine.task.TaskUtils;

public class TaskEntityImpl extends EntityImpl implements TaskEntity, VariableScope {

    private static final long serialVersionUID = 1L;

    private transient String eventName;
    private transient ActivitiListener currentActivitiListener;
    private transient String executionType;

    public TaskEntityImpl() {
        super();
    }

    public TaskEntityImpl(DynamicObject dynamicObject) {
        super(dynamicObject);
    }

    @Override
    public String getDynObjTypeName() {
        return "wf_task";
    }

    @Override
    public ExecutionEntity getExecution() {
        return null;
    }

    @Override
    public String getTaskDefinitionKey() {
        return dynamicObject.getString("taskdefinitionkey");
    }

    @Override
    public void setTaskDefinitionKey(String taskDefinitionKey) {
        dynamicObject.set("taskdefinitionkey", taskDefinitionKey);
    }

    @Override
    public ILocaleString getSubject() {
        return dynamicObject.getLocaleString("subject");
    }

    @Override
    public void setSubject(ILocaleString subject) {
        dynamicObject.set("subject", subject);
    }

    @Override
    public String getSource() {
        return dynamicObject.getString("source");
    }

    @Override
    public void setSource(String source) {
        dynamicObject.set("source", source);
    }

    @Override
    public String getSourceName() {
        return dynamicObject.getString("sourcename");
    }

    @Override
    public String getCategory() {
        return dynamicObject.getString("category");
    }

    @Override
    public void setCategory(String category) {
        dynamicObject.set("category", category);
    }

    @Override
    public boolean isBizTask() {
        return TaskUtils.isBizTask(getSource());
    }

    @Override
    public String getUrl() {
        return dynamicObject.getString("url");
    }

    @Override
    public String getMobileUrl() {
        return dynamicObject.getString("mobileurl");
    }

    @Override
    public String getResourceId() {
        return dynamicObject.getString("resourceid");
    }

    @Override
    public String getBusinessKey() {
        return dynamicObject.getString("businesskey");
    }

    @Override
    public String getEntityNumber() {
        return dynamicObject.getString("entitynumber");
    }

    @Override
    public String getBillNo() {
        return dynamicObject.getString("billno");
    }

    @Override
    public String getBillType() {
        return dynamicObject.getString("billtype");
    }

    @Override
    public void setBillType(String billType) {
        dynamicObject.set("billtype", billType);
    }

    @Override
    public String getYzjGroupId() {
        return dynamicObject.getString("yzjgroupid");
    }

    @Override
    public void setYzjGroupId(String yzjGroupId) {
        dynamicObject.set("yzjgroupid", yzjGroupId);
    }

    @Override
    public void setHandleState(String handleState) {
        dynamicObject.set("handlestate", handleState);
    }

    @Override
    public Date getDueDate() {
        return dynamicObject.getDate("duedate");
    }

    @Override
    public void setDueDate(Date dueDate) {
        dynamicObject.set("duedate", dueDate);
    }

    @Override
    public void setDisplay(boolean display) {
        dynamicObject.set("display", display);
    }

    @Override
    public Long getAssigneeId() {
        return dynamicObject.getLong("assigneeid");
    }

    @Override
    public void setAssigneeId(Long assigneeId) {
        dynamicObject.set("assigneeid", assigneeId);
    }

    @Override
    public List<IdentityLinkEntity> getIdentityLinks() {
        return getIdentityLinkEntityManager().findByTaskId(getId());
    }

    @Override
    public void addUserIdentityLinks(List<Long> userIds, String type) {
        IdentityLinkEntityManager manager = getIdentityLinkEntityManager();
        for (Long userId : userIds) {
            IdentityLinkEntity link = new IdentityLinkEntity();
            link.setTaskId(getId());
            link.setUserId(userId);
            link.setType(type);
            link.setDisplay(true);
            manager.insert(link);
        }
    }

    private IdentityLinkEntityManager getIdentityLinkEntityManager() {
        return (IdentityLinkEntityManager) Context.getProcessEngineConfiguration().getEntityManager(IdentityLinkEntityManager.class);
    }

    public String getEventName() {
        return eventName;
    }

    @Override
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public void setCurrentActivitiListener(ActivitiListener currentActivitiListener) {
        this.currentActivitiListener = currentActivitiListener;
    }

    @Override
    public void setExecutionType(String executionType) {
        this.executionType = executionType;
    }
}
