/*
 * Holds designer settings for a multi-select base data field and hands them to a
 * MulHisModelBasedataEdit. The settings are a selection string, a reference field, three display
 * flags and an effective-date field type. createServerEditor copies all six values into a new
 * editor, so the editor sees only the values set before it is built. Later changes reach it only
 * if the editor is built again.
 */
package kd.bos.ext.hr.metadata.field;

import java.util.Optional;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.ext.hr.metadata.edit.MulHisModelBasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.script.annotations.KSMethod;

public class MulHisModelBasedataField extends MulBasedataField {
    private static final long serialVersionUID = -7016147564382453290L;
    private String selData;
    /**
     * 是否显示失效数据
     */
    private Boolean isShowDisableData =false;
    /**
     * 是否显示生效日期控制
     */
    private Boolean isShowEffDateControl = true;
    /**
     * 排除失效数据时依据的日期字段类型
     */
    private String effDateFieldType;
    /**
     * 是否显示当前编码和名称
     */
    private Boolean isShowCurrentNumAndName = true;
    /**
     * bsedField has no default and is passed to the editor unchanged, including when it is null.
     */
    private String  bsedField;

    @KSMethod
    @SimplePropertyAttribute(name = "bsedField")
    public String getBsedField() {
        return this.bsedField;
    }

    public void setBsedField(String bsedField) {
        this.bsedField = bsedField;
    }

    /**
     * The accessors drop the "is" prefix that the annotated property name keeps. The same pattern
     * holds for the two flags below.
     */
    @KSMethod
    @SimplePropertyAttribute(name = "isShowCurrentNumAndName")
    public Boolean getShowCurrentNumAndName() {
        return this.isShowCurrentNumAndName;
    }

    public void setShowCurrentNumAndName(Boolean showCurrentNumAndName) {
        this.isShowCurrentNumAndName = showCurrentNumAndName;
    }
    @KSMethod
    @SimplePropertyAttribute(name = "isShowDisableData")
    public Boolean getShowDisableData() {
        return this.isShowDisableData;
    }

    public void setShowDisableData(Boolean showDisableData) {
        this.isShowDisableData = showDisableData;
    }
    @KSMethod
    @SimplePropertyAttribute(name = "isShowEffDateControl")
    public Boolean getShowEffDateControl() {
        return this.isShowEffDateControl;
    }

    public void setShowEffDateControl(Boolean showEffDateControl) {
        this.isShowEffDateControl = showEffDateControl;
    }
    @KSMethod
    @SimplePropertyAttribute(name = "effDateFieldType")
    public String getEffDateFieldType() {
        return this.effDateFieldType;
    }

    /**
     * A null argument stores "effDate". The field itself starts null, though, so it stays null if
     * this setter is never called.
     */
    public void setEffDateFieldType(String effDateFieldType) {
        this.effDateFieldType = Optional.ofNullable(effDateFieldType).orElse("effDate");
    }

    /**
     * The annotated property name is capitalised "SelData", unlike the other properties in this
     * class.
     */
    @KSMethod
    @SimplePropertyAttribute(name = "SelData")
    public String getSelData() {
        return this.selData;
    }

    @KSMethod
    public void setSelData(String selData) {
        this.selData = selData;
    }

    @Override
    protected FieldEdit createServerEditor() {
        MulHisModelBasedataEdit mulHisModelBasedataEdit = new MulHisModelBasedataEdit();
        mulHisModelBasedataEdit.setSelData(this.selData);
        mulHisModelBasedataEdit.setEffDateFieldType(this.effDateFieldType);
        mulHisModelBasedataEdit.setShowDisableData(this.isShowDisableData);
        mulHisModelBasedataEdit.setShowEffDateControl(this.isShowEffDateControl);
        mulHisModelBasedataEdit.setShowCurrentNumAndName(this.isShowCurrentNumAndName);
        mulHisModelBasedataEdit.setBsedField(this.bsedField);
        return mulHisModelBasedataEdit;
    }
}
