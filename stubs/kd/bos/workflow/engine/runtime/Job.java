// Stand-in for the workflow engine: a job, run by its handler type with its configuration.
package kd.bos.workflow.engine.runtime;

public interface Job extends ExecuteJob {

    String getJobHandlerType();

    String getJobHandlerConfiguration();
}
