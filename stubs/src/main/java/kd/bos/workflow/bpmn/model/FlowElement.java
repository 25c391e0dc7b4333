// Stand-in for the host platform's class kd.bos.workflow.bpmn.model.FlowElement.
package kd.bos.workflow.bpmn.model;

import kd.bos.workflow.engine.impl.WorkflowElementImpl;

/** A node of the process model; its template (property "template") names the activity it stands for. */
public class FlowElement extends WorkflowElementImpl {
    public FlowElement(String id) {
        super(id);
    }

    public String getTemplate() {
        return getPropertyValue("template");
    }

    public void setTemplate(String template) {
        setPropertyValue("template", template);
    }
}
