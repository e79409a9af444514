package kd.bos.workflow.task.mobile.api.model;

/**
 * One row of the mobile lists: the bill, its date (already formatted for the user), the sender,
 * the subject and the form that opens it, tagged with the source (veid) it came from. The
 * my-application lists use it as is; the task lists use ListItemObject, which adds the task's own
 * fields.
 */
public class MyListItemObject {

    private String id;
    private String billId;
    private String billName;
    /**
     * This is already formatted text, so it cannot be sorted or compared as a date.
     */
    private String date;
    private String sender;
    private String senderId;
    private String photeUrl;
    private String subject;
    private String text;
    private String formId;
    private String billUrl;
    /**
     * This echoes the version of the source asked, and veid names the source, so a row can be
     * taken back to the service that gave it through WFServiceFactory.getService(veid).
     */
    private String sourceType;
    private String veid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillName() {
        return billName;
    }

    public void setBillName(String billName) {
        this.billName = billName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getPhoteUrl() {
        return photeUrl;
    }

    public void setPhoteUrl(String photeUrl) {
        this.photeUrl = photeUrl;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getBillUrl() {
        return billUrl;
    }

    public void setBillUrl(String billUrl) {
        this.billUrl = billUrl;
    }

    /** 来源版本 */
    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getVeid() {
        return veid;
    }

    public void setVeid(String veid) {
        this.veid = veid;
    }
}
