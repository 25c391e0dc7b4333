// Stand-in for the host platform's class kd.bos.workflow.api.WorkflowElement.
package kd.bos.workflow.api;

/** A node of a workflow as listeners and plug-ins see it. */
public interface WorkflowElement {
    String getId();

    <T> T getPropertyValue(String name);
}
