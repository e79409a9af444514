// Stand-in for the workflow engine: the event dispatcher. No listeners are registered in this
// stand-in, so a dispatched event is logged.
package kd.bos.workflow.engine.delegate.event;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ActivitiEventDispatcher {

    private static final Log log = LogFactory.getLog(ActivitiEventDispatcher.class);

    public boolean isEnabled() {
        return true;
    }

    public void dispatchEvent(ActivitiEvent event) {
        log.info("event dispatched: " + event);
    }
}
