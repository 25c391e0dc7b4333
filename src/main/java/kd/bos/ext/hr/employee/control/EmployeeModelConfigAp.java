/*
 * Design-time counterpart of EmployeeModelConfig that holds the same four settings and turns them
 * into a runtime control. createRuntimeControl builds a new EmployeeModelConfig and copies each
 * field across through its setters. Any setting added here must also be added there and passed on
 * in that method, or the runtime control keeps null for it. The entity name in the annotation is
 * the short class name, not the package-qualified name that the runtime control uses.
 */
package kd.bos.ext.hr.employee.control;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.form.ControlAp;
import kd.bos.script.annotations.KSMethod;

@DataEntityTypeAttribute(name = "EmployeeModelConfigAp")
public class EmployeeModelConfigAp extends ControlAp<EmployeeModelConfig> {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 8337474448692593699L;

    private String employeeMode;
    private List<Map> employeeField;
    private List<Map> assignmentField;
    /**
     * It is boxed like the runtime field, so a null here reaches the control as null and is not
     * turned into false.
     */
    private Boolean isSingle;

    @Override
    public EmployeeModelConfig createRuntimeControl() {

        // The lists are handed over by reference, so this object and the runtime control share the
        // same List instances, and a later change to one list shows in both.
        EmployeeModelConfig control = new EmployeeModelConfig();
        control.setEmployeeMode(this.employeeMode);
        control.setEmployeeField(this.employeeField);
        control.setAssignmentField(this.assignmentField);
        control.setSingle(this.isSingle);

        return control;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "employeeMode")
    public String getEmployeeMode() {
        return this.employeeMode;
    }

    public void setEmployeeMode(String employeeMode) {
        this.employeeMode = employeeMode;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "employeeField")
    public List<Map> getEmployeeField() {
        return this.employeeField;
    }
    public void setEmployeeField(List<Map> employeeField) {
        this.employeeField = employeeField;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "assignmentField")
    public List<Map> getAssignmentField() {
        return this.assignmentField;
    }
    public void setAssignmentField(List<Map> assignmentField) {
        this.assignmentField = assignmentField;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "isSingle")
    public Boolean getSingle() {
        return this.isSingle;
    }
    public void setSingle(Boolean single) {
        this.isSingle = single;
    }

}
