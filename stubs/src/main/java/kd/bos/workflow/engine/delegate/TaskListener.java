// Stand-in for the host platform's class kd.bos.workflow.engine.delegate.TaskListener.
package kd.bos.workflow.engine.delegate;

import java.io.Serializable;
import java.util.Map;

import kd.bos.workflow.api.AgentTask;

/** Called by the workflow engine at a task's events. */
public interface TaskListener extends Serializable {
    void notify(AgentTask task);

    /** After the task was handled with the event (audit, complete ...). */
    default void afterHandleTask(AgentTask task, String eventName, Map<String, Object> params) {
    }
}
