// Stand-in for the workflow engine: the base of compensation job handlers; restores a job's
// request context and payload from its configuration.
package kd.bos.workflow.engine.impl.jobexecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.workflow.engine.WfUtils;

public abstract class AsyncCompensationTaskJobHandler implements JobHandler {

    /**
     * Restores the request context saved in the configuration and answers its payload. Numbers
     * come back as Long (ids were written as Long), decimals as they are.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> restoreContext(String configuration) {
        if (WfUtils.isEmpty(configuration)) {
            return new HashMap<>();
        }
        WfUtils.restoreRequestContext(configuration);
        return (Map<String, Object>) toLongs(SerializationUtils.fromJsonString(configuration, Map.class));
    }

    @SuppressWarnings("unchecked")
    private static Object toLongs(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> map.put(k, toLongs(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<Object>) value).forEach(v -> list.add(toLongs(v)));
            return list;
        }
        return value;
    }
}
