/*
 * Runtime HTML form control that carries four configuration values: a mode string, two lists of
 * maps for employee and assignment fields, and a single-selection flag. Each value sits in a plain
 * field. A setter stores it and a getter returns it. Each getter carries KSMethod and a
 * SimplePropertyAttribute, and that attribute gives the property its name. Nothing in the class
 * reads or checks the values.
 */
package kd.bos.ext.hr.employee.control;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Html;
import kd.bos.script.annotations.KSMethod;

@DataEntityTypeAttribute(name ="kd.bos.ext.hr.employee.control.EmployeeModelConfig")
public class EmployeeModelConfig extends Html {

    private String employeeMode;
    private List<Map> employeeField;
    private List<Map> assignmentField;
    /**
     * This is a boxed Boolean, so it stays null until setSingle is called, and a caller that
     * unboxes it must allow for that.
     */
    private Boolean isSingle;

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

    /**
     * The setter keeps the caller's list reference, so later changes to that list show through
     * getEmployeeField.
     */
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
