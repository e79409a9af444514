// Stand-in for the workflow engine: an engine event about a job.
package kd.bos.workflow.engine.delegate.event;

public class ActivitiEvent {

    private final ActivitiEventType type;
    private final String jobHandlerType;
    private final String jobHandlerConfiguration;
    private final Object job;

    public ActivitiEvent(ActivitiEventType type, String jobHandlerType, String jobHandlerConfiguration, Object job) {
        this.type = type;
        this.jobHandlerType = jobHandlerType;
        this.jobHandlerConfiguration = jobHandlerConfiguration;
        this.job = job;
    }

    @Override
    public String toString() {
        return type + " " + jobHandlerType + " " + job + " " + jobHandlerConfiguration;
    }
}
