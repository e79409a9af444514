// Stand-in for the workflow engine: the job handle strategies, registered by job type, for the
// jobs of the engine's own source.
package kd.bos.workflow.engine.impl.cmd.job;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.workflow.exception.WFEngineException;

public class JobHandleStrategyFactory {

    private static final String WF_SOURCE = "wf";

    private static final Map<String, Class<? extends JobHandleStrategy>> STRATEGIES = new ConcurrentHashMap<>();

    /** The source of the jobs this engine makes. */
    public static String getWFSource() {
        return WF_SOURCE;
    }

    public static void registJobHandleStrategy(String jobType, Class<? extends JobHandleStrategy> strategyClass) {
        STRATEGIES.put(jobType, strategyClass);
    }

    /** A new strategy of the class registered for the job type; null for another source or an unknown type. */
    public static JobHandleStrategy getJobHandleStrategy(String source, String jobType) {
        Class<? extends JobHandleStrategy> strategyClass = jobType == null ? null : STRATEGIES.get(jobType);
        if (!WF_SOURCE.equals(source) || strategyClass == null) {
            return null;
        }
        try {
            return strategyClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new WFEngineException("cannot create job handle strategy " + strategyClass.getName(), e);
        }
    }
}
