// Stand-in for the workflow engine: builds engine events.
package kd.bos.workflow.engine.delegate.event.impl;

import kd.bos.workflow.engine.delegate.event.ActivitiEvent;
import kd.bos.workflow.engine.delegate.event.ActivitiEventType;

public class ActivitiEventBuilder {

    public static ActivitiEvent createAsyncMessageEvent(ActivitiEventType type, String jobHandlerType, String jobHandlerConfiguration,
        Object job) {
        return new ActivitiEvent(type, jobHandlerType, jobHandlerConfiguration, job);
    }
}
