/* Stand-in for the host platform's scheduled task base: the scheduler (here the launcher's "task" verb) creates the task and calls execute. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;
}
