// Stand-in for the host platform's class kd.bos.workflow.bpmn.model.AuditTask.
package kd.bos.workflow.bpmn.model;

/** An audit (approval) node of the process model. */
public class AuditTask extends FlowElement {
    public AuditTask(String id) {
        super(id);
    }
}
