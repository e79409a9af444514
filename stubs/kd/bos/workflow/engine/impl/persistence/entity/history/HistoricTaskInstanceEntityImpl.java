// Stand-in for the workflow engine: a task that has ended, a row of "wf_hitaskinst" (the task's
// values plus endtime, assigneeid, auditnumber, auditmessage and deletereason).
package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.EntityImpl;
import kd.bos.workflow.engine.task.TaskUtils;

public class HistoricTaskInstanceEntityImpl extends EntityImpl implements HistoricTaskInstanceEntity {

    private static final long serialVersionUID = 1L;

    public HistoricTaskInstanceEntityImpl(DynamicObject dynamicObject) {
        super(dynamicObject);
    }

    @Override
    public String getTaskDefinitionKey() {
        return dynamicObject.getString("taskdefinitionkey");
    }

    @Override
    public String getCategory() {
        return dynamicObject.getString("category");
    }

    @Override
    public String getSource() {
        return dynamicObject.getString("source");
    }

    @Override
    public ILocaleString getSubject() {
        return dynamicObject.getLocaleString("subject");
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
    public boolean isBizTask() {
        return TaskUtils.isBizTask(getSource());
    }
}
