/*
 * Design-time element for the workbench iframe. At runtime it produces a Workbench and adds no
 * properties of its own, delegating control creation and simple-property copying to IFrameAp.
 */
package kd.bos.ext.hr.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.form.control.IFrame;
import kd.bos.metadata.form.control.IFrameAp;

/**
 * 工作台控件ap
 */
@DataEntityTypeAttribute(name = "WorkbenchAp")
public class WorkbenchAp extends IFrameAp {
    private static final long serialVersionUID = 5761421428991933016L;

    public WorkbenchAp() {
    }

    @Override
    public Map<String, Object> createControl() {
        return super.createControl();
    }

    @Override
    protected IFrame createRuntimeControl() {
        return new Workbench();
    }

    @Override
    protected void setRuntimeSimpleProperties(IFrame ctl) {
        Workbench workbench = (Workbench) ctl;
        // The cast assumes the control came from createRuntimeControl, and only the inherited
        // iframe properties are copied.
        super.setRuntimeSimpleProperties(workbench);
    }
}
