/*
 * A multi-select basedata edit control that holds six extra settings and hands all six to the list
 * page it opens. The annotated getters read and write these settings as metadata properties. They
 * are plain fields with no defaults, so an unset Boolean stays null rather than false. They are
 * read only in createAndSetListShowParameter, which copies them into the list parameter each time
 * that parameter is built.
 */
package kd.bos.ext.hr.metadata.edit;

import java.util.Objects;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.script.annotations.KSMethod;

/**
 * 历史模型多选基础资料编辑控件
 *
 */
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.edit.MulHisModelBasedataEdit")
public class MulHisModelBasedataEdit extends MulBasedataEdit {

    private String bsedField;
    /**
     * 是否显示当前编码和名称
     */
    private Boolean isShowCurrentNumAndName;
    /**
     * 是否显示失效数据
     */
    private Boolean isShowDisableData;
    /**
     * 是否显示生效日期控制
     */
    private Boolean isShowEffDateControl;
    /**
     * 排除失效数据时依据的日期字段类型
     */
    private String effDateFieldType;
    private String selData;

    /**
     * The name in SimplePropertyAttribute is the property key in the form metadata, not the getter
     * name; for the Boolean settings that key keeps the is prefix while the getters drop it.
     */
    @KSMethod
    @SimplePropertyAttribute(name = "bsedField")
    public String getBsedField() {
        return bsedField;
    }

    public void setBsedField(String bsedField) {
        this.bsedField = bsedField;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "isShowCurrentNumAndName")
    public Boolean getShowCurrentNumAndName() {
        return isShowCurrentNumAndName;
    }

    public void setShowCurrentNumAndName(Boolean showCurrentNumAndName) {
        this.isShowCurrentNumAndName = showCurrentNumAndName;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "isShowDisableData")
    public Boolean getShowDisableData() {
        return isShowDisableData;
    }

    public void setShowDisableData(Boolean showDisableData) {
        this.isShowDisableData = showDisableData;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "isShowEffDateControl")
    public Boolean getShowEffDateControl() {
        return isShowEffDateControl;
    }

    public void setShowEffDateControl(Boolean showEffDateControl) {
        this.isShowEffDateControl = showEffDateControl;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "effDateFieldType")
    public String getEffDateFieldType() {
        return effDateFieldType;
    }

    public void setEffDateFieldType(String effDateFieldType) {
        this.effDateFieldType = effDateFieldType;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "selData")
    public String getSelData() {
        return selData;
    }

    public void setSelData(String selData) {
        this.selData = selData;
    }

    /**
     * Adds this control's six settings to the F7 list parameters. Nothing is added and null is
     * returned when the base class returns null.
     */
    @Override
    protected ListShowParameter createAndSetListShowParameter(String sourceMethod) {
        // The base class builds and fills the parameter first; this method only adds to what it
        // returns.
        ListShowParameter listShowParameter = super.createAndSetListShowParameter(sourceMethod);
        if (Objects.nonNull(listShowParameter)) {
            // Each custom param key equals its metadata property name, so the list side reads, for
            // example, isShowDisableData under that same name; null values are passed through
            // unchanged.
            listShowParameter.setCustomParam("bsedField", this.bsedField);
            listShowParameter.setCustomParam("isShowCurrentNumAndName", this.isShowCurrentNumAndName);
            listShowParameter.setCustomParam("isShowDisableData", this.isShowDisableData);
            listShowParameter.setCustomParam("isShowEffDateControl", this.isShowEffDateControl);
            listShowParameter.setCustomParam("effDateFieldType", this.effDateFieldType);
            listShowParameter.setCustomParam("selData", this.selData);
        }
        return listShowParameter;
    }
}
