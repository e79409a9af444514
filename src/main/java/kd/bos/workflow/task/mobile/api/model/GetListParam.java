/*
 * A plain holder of list-query settings that the caller fills and the IWFService list methods
 * read; it has no defaults and no checks.
 */
package kd.bos.workflow.task.mobile.api.model;

/**
 * Parameter of the IWFService list calls: the page (1-based number and size), the source asked
 * (veid and its version, echoed back on every row as the source type) and the search conditions.
 */
public class GetListParam {

    /**
     * The int fields are zero until set, so an unset page number or size reaches the service as 0.
     */
    private int pageNo;
    private int pageSize;
    private String flag;
    private String veid;
    /**
     * Every text field is null until set; a service reading one must allow for that.
     */
    private String userId;
    private String searchValue;
    private String searchTime;
    private String searchBill;
    /**
     * The begin and end dates are held as text, and parsing them is left to the service reading
     * this object.
     */
    private String beginDate;
    private String endDate;
    private String priority;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getVeid() {
        return veid;
    }

    public void setVeid(String veid) {
        this.veid = veid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** 发起人或主题 */
    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public String getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(String searchTime) {
        this.searchTime = searchTime;
    }

    /** 单据（实体编码，逗号分隔） */
    public String getSearchBill() {
        return searchBill;
    }

    public void setSearchBill(String searchBill) {
        this.searchBill = searchBill;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /** 优先级（逗号分隔） */
    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
