// Stand-in for the workflow engine: the open API's request for a new task.
package kd.bos.workflow.engine.msg.info;

import java.io.Serializable;
import java.util.List;

import kd.bos.workflow.engine.task.BizType;

public class TaskParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;
    private String subject;
    private String billNo;
    private String businessKey;
    private String entityNumber;
    private String resourceId;
    private String source;
    private String sourceName;
    private BizType bizType;
    private String url;
    private String mobileUrl;
    private List<ParticipantInfo> participantInfos;

    public TaskEntityInfo convert2TaskEntityInfo() {
        TaskEntityInfo info = new TaskEntityInfo();
        info.setNumber(number);
        info.setSubject(subject);
        info.setBillNo(billNo);
        info.setBusinessKey(businessKey);
        info.setEntityNumber(entityNumber);
        info.setResourceId(resourceId);
        info.setSource(source);
        info.setSourceName(sourceName);
        info.setBizType(bizType);
        info.setUrl(url);
        info.setMobileUrl(mobileUrl);
        info.setParticipantInfos(participantInfos);
        return info;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setBizType(BizType bizType) {
        this.bizType = bizType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public void setParticipantInfos(List<ParticipantInfo> participantInfos) {
        this.participantInfos = participantInfos;
    }
}
