// Stand-in for the workflow engine: a message a task node sends on an event ("start" on entering,
// "end" on leaving) to its receivers.
package kd.bos.workflow.bpmn.model;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;

public class MessageSendModel {

    protected boolean notify;
    protected List<ParticipantModelEntityImpl> receiver;
    protected String sendevt;
    protected String messagetype;
    protected ConditionalRuleEntity rule;
    protected ILocaleString title;
    protected ILocaleString content;

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public List<ParticipantModelEntityImpl> getReceiver() {
        return receiver;
    }

    public void setReceiver(List<ParticipantModelEntityImpl> receiver) {
        this.receiver = receiver;
    }

    public String getSendevt() {
        return sendevt;
    }

    public void setSendevt(String sendevt) {
        this.sendevt = sendevt;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public void setMessagetype(String messagetype) {
        this.messagetype = messagetype;
    }

    public ConditionalRuleEntity getRule() {
        return rule;
    }

    public void setRule(ConditionalRuleEntity rule) {
        this.rule = rule;
    }

    public ILocaleString getTitle() {
        return title;
    }

    public void setTitle(ILocaleString title) {
        this.title = title;
    }

    public ILocaleString getContent() {
        return content;
    }

    public void setContent(ILocaleString content) {
        this.content = content;
    }
}
