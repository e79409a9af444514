// Stand-in for the host platform: a scheduled task, run by the host's schedule.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    public abstract void execute(RequestContext context, Map<String, Object> param) throws KDException;
}
