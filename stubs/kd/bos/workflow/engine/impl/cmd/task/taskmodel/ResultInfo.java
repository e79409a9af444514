// Stand-in for the workflow engine: the outcome of a check, with its description and data.
package kd.bos.workflow.engine.impl.cmd.task.taskmodel;

import java.util.HashMap;
import java.util.Map;

public class ResultInfo {

    private final boolean success;
    private final String description;
    private final Map<String, Object> data;

    public ResultInfo(boolean success) {
        this(success, "", new HashMap<>());
    }

    public ResultInfo(boolean success, String description) {
        this(success, description, new HashMap<>());
    }

    public ResultInfo(boolean success, String description, Map<String, Object> data) {
        this.success = success;
        this.description = description;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
