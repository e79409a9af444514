// Stand-in for the workflow engine: a user's link to a task ("wf_identitylink": taskid, userid,
// type, ownerid, delegateid, display).
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.impl.persistence.entity.EntityImpl;

public class IdentityLinkEntity extends EntityImpl {

    private static final long serialVersionUID = 1L;

    public IdentityLinkEntity() {
        super("wf_identitylink");
    }

    public IdentityLinkEntity(DynamicObject dynamicObject) {
        super(dynamicObject);
    }

    public Long getTaskId() {
        return dynamicObject.getLong("taskid");
    }

    public void setTaskId(Long taskId) {
        dynamicObject.set("taskid", taskId);
    }

    public Long getUserId() {
        return dynamicObject.getLong("userid");
    }

    public void setUserId(Long userId) {
        dynamicObject.set("userid", userId);
    }

    public String getType() {
        return dynamicObject.getString("type");
    }

    public void setType(String type) {
        dynamicObject.set("type", type);
    }

    public Long getOwnerId() {
        return dynamicObject.getLong("ownerid");
    }

    public void setOwnerId(Long ownerId) {
        dynamicObject.set("ownerid", ownerId);
    }

    public Long getDelegateId() {
        return dynamicObject.getLong("delegateid");
    }

    public void setDelegateId(Long delegateId) {
        dynamicObject.set("delegateid", delegateId);
    }

    public boolean isDisplay() {
        return dynamicObject.getBoolean("display");
    }

    public void setDisplay(boolean display) {
        dynamicObject.set("display", display);
    }
}
