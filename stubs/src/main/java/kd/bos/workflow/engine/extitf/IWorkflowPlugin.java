// Stand-in for the host platform's class kd.bos.workflow.engine.extitf.IWorkflowPlugin.
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;

/** A plug-in the engine asks for a node's condition (true: the node is skipped). */
public interface IWorkflowPlugin {
    boolean hasTrueCondition(AgentExecution execution);
}
