// Stand-in for the host platform's class kd.bos.schedule.executor.AbstractTask.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

/** A scheduled task; the schedule calls {@link #execute} with the request context and the task's parameters. */
public abstract class AbstractTask {
    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;
}
