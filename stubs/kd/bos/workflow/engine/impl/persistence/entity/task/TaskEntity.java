// Stand-in for the workflow engine: a running task.
package kd.bos.workflow.engine.impl.persistence.entity.task;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.bpmn.model.ActivitiListener;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.task.TaskInfo;

public interface TaskEntity extends TaskInfo, AgentTask, Entity {

    @Override
    Long getId();

    @Override
    ExecutionEntity getExecution();

    void setTaskDefinitionKey(String taskDefinitionKey);

    void setSubject(ILocaleString subject);

    void setSource(String source);

    String getSourceName();

    String getBusinessKey();

    String getEntityNumber();

    String getBillNo();

    String getBillType();

    void setBillType(String billType);

    String getYzjGroupId();

    void setYzjGroupId(String yzjGroupId);

    void setCategory(String category);

    void setHandleState(String handleState);

    Date getDueDate();

    void setDueDate(Date dueDate);

    void setDisplay(boolean display);

    Long getAssigneeId();

    void setAssigneeId(Long assigneeId);

    List<IdentityLinkEntity> getIdentityLinks();

    void addUserIdentityLinks(List<Long> userIds, String type);

    void setEventName(String eventName);

    void setCurrentActivitiListener(ActivitiListener activitiListener);

    void setExecutionType(String executionType);
}
