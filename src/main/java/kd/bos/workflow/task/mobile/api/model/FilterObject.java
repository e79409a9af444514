package kd.bos.workflow.task.mobile.api.model;

import java.util.List;
import java.util.Map;

/**
 * One filter of the mobile filter panel: its id ("bill", "priority"), its caption and its choices,
 * each a map of "key" (the value searched for) and "value" (the caption shown).
 */
public class FilterObject {

    private String filterId;
    private String filterName;
    /**
     * This is null until set, not an empty list. Each entry is one choice, a map with "key" and
     * "value".
     */
    private List<Map<String, String>> filterValue;

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public List<Map<String, String>> getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(List<Map<String, String>> filterValue) {
        this.filterValue = filterValue;
    }
}
