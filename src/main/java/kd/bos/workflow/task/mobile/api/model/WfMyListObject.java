package kd.bos.workflow.task.mobile.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of my-application rows from a source. The lists are cached as JSON and read back into
 * this class.
 */
public class WfMyListObject {

    /**
     * Starts empty, not null, so addIlist and the list merge can read a new object without a
     * check.
     */
    private List<MyListItemObject> ilist = new ArrayList<>();

    public List<MyListItemObject> getIlist() {
        return ilist;
    }

    public void setIlist(List<MyListItemObject> ilist) {
        this.ilist = ilist;
    }

    public void addIlist(MyListItemObject item) {
        ilist.add(item);
    }
}
