package kd.bos.workflow.task.mobile.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of task rows from a source. It is a success until a source reports otherwise, with
 * the reason in the message. The lists are cached as JSON and read back into this class.
 */
public class WfListObject {

    /**
     * Defaults to true, so a page whose source never reports is read as a success.
     */
    private boolean success = true;
    private String message;
    /**
     * Starts empty, so addIlist works on a new object; after setIlist(null) both addIlist and a
     * merge of this page throw.
     */
    private List<ListItemObject> ilist = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ListItemObject> getIlist() {
        return ilist;
    }

    public void setIlist(List<ListItemObject> ilist) {
        this.ilist = ilist;
    }

    public void addIlist(ListItemObject item) {
        ilist.add(item);
    }
}
