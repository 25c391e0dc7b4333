// Stand-in for the host platform's class kd.bos.workflow.engine.extitf.ITaskPlugin.
package kd.bos.workflow.engine.extitf;

import java.util.Map;

import kd.bos.workflow.api.AgentTask;

/** A plug-in called when a task is handled. */
public interface ITaskPlugin {
    void handleTask(AgentTask agentTask, String eventName, Map<String, Object> params);
}
