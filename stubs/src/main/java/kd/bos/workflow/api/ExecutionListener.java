// Stand-in for the host platform's class kd.bos.workflow.api.ExecutionListener.
package kd.bos.workflow.api;

import java.io.Serializable;

/** Called by the workflow engine at a node's events (entering the node). */
public interface ExecutionListener extends Serializable {
    void notify(AgentExecution execution);
}
