// Stand-in for the workflow engine: a process-assistant query: whose rows, which page (0-based
// first row, size), which kind ("toHandle", "handled", "toApply", "applyed"), the bill asked for
// (empty for all), the client ("pc" or, by default, mobile) and the search conditions.
package kd.bos.workflow.engine.impl.cmd.task.dataquery.params;

import java.util.HashMap;
import java.util.Map;

public class ProcessDataEntityQueryParams {

    private final long userId;
    private final int start;
    private final int limit;
    private final String type;
    private final String entityNumber;
    private String endType;
    private Map<String, String> sqlFilterMap = new HashMap<>();

    public ProcessDataEntityQueryParams(long userId, int start, int limit, String type, String entityNumber) {
        this.userId = userId;
        this.start = start;
        this.limit = limit;
        this.type = type;
        this.entityNumber = entityNumber;
    }

    public long getUserId() {
        return userId;
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public String getType() {
        return type;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getEndType() {
        return endType;
    }

    public ProcessDataEntityQueryParams setEndType(String endType) {
        this.endType = endType;
        return this;
    }

    /**
     * Search conditions: "starterOrSubjectFilter" (text in the starter's name or the subject),
     * "timeFilter" (the last so many days), "entityFilter" (entity numbers), "beginDate" and
     * "endDate" (yyyy-MM-dd), "priorityFilter" (priorities); all comma separated where lists.
     */
    public Map<String, String> getSqlFilterMap() {
        return sqlFilterMap;
    }

    public ProcessDataEntityQueryParams setSqlFilterMap(Map<String, String> sqlFilterMap) {
        this.sqlFilterMap = sqlFilterMap;
        return this;
    }
}
