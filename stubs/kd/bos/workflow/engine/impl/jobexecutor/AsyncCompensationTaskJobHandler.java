// Stand-in for the workflow engine: the base of compensation job handlers; restores a job's
// request context and payload from its configuration.
package kd.bos.workflow.engine.impl.jobexecutor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.workflow.engine.WfUtils;

public abstract class AsyncCompensationTaskJobHandler implements JobHandler {

    /**
     * Restores the request context saved in the configuration and answers its payload.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> restoreContext(String configuration) {
        if (WfUtils.isEmpty(configuration)) {
            return new HashMap<>();
        }
        WfUtils.restoreRequestContext(configuration);
        return SerializationUtils.fromJsonString(configuration, Map.class);
    }
}
