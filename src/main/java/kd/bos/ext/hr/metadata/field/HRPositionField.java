/*
 * Describes a position-picker field in form metadata: six designer-set options are stored here and
 * exposed through annotated getters. Those options are display style, query date type, future-data
 * flag, date field, return type and base data display. When the form is built, createServerEditor
 * copies them into a PositionFieldEdit, and setDynamicProperty copies them into the
 * PositionFieldProp that createDynamicProperty creates. Both paths resolve dateField, which holds
 * a metadata item id, into that item's key through entityMetadata. The base entity id is fixed and
 * cannot be configured.
 */
package kd.bos.ext.hr.metadata.field;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.hr.entity.property.PositionFieldProp;
import kd.bos.ext.hr.metadata.edit.PositionFieldEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.script.annotations.KSMethod;

public class HRPositionField extends BasedataField {
    /**
     * 职位显示样式
     */
    private String showStyle = "1";
    /**
     * 查询职位的基准日期类型，"0" 时不包含未生效数据
     */
    private String queryDate = "0";
    /**
     * 是否包含未生效数据
     */
    private boolean isIncludeFuture = false;
    /**
     * 基准字段
     */
    private String dateField;
    /**
     * 返回值
     */
    private String returnType="boid";

    /**
     * Defaults hold until the designer sets a value: showStyle "1", queryDate "0", returnType
     * "boid", showBasedata "2", and the future-data flag off.
     */
    private String showBasedata="2";//是否显示基础数据

    @KSMethod
    @SimplePropertyAttribute(name = "showStyle")
    public String getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(String showStyle) {
        this.showStyle = showStyle;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "queryDate")
    public String getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(String queryDate) {
        this.queryDate = queryDate;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "dateField")
    public String getDateField() {
        return dateField;
    }

    public void setDateField(String dateField) {
        this.dateField = dateField;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "returnType")
    public String getReturnType() {
        return this.returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "isIncludeFuture")
    public boolean getIsIncludeFuture() {
        return isIncludeFuture;
    }

    public void setIsIncludeFuture(boolean isIncludeFuture) {
        this.isIncludeFuture = isIncludeFuture;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "showBasedata")
    public String getShowBasedata() {
        return showBasedata;
    }

    public void setShowBasedata(String showBasedata) {
        this.showBasedata = showBasedata;
    }

    @Override
    protected PositionFieldEdit createServerEditor() {
        PositionFieldEdit fieldEdit = new PositionFieldEdit();
        fieldEdit.setQueryDate(this.queryDate);
        // dateField holds an item id. When no item in entityMetadata matches it, the editor's date
        // field is left unset and does not receive the raw id.
        EntityItem<?> item = entityMetadata.getItemById(this.dateField);
        if(item != null) {
            fieldEdit.setDateField(item.getKey());
        }
        // A query date type of "0" overrides the flag. The value is written to this field itself,
        // so a later setDynamicProperty call on the same instance also sees false.
        if ("0".equals(this.queryDate)) {
            isIncludeFuture = false;
        }
        fieldEdit.setIsIncludeFuture(this.isIncludeFuture);
        fieldEdit.setReturnType(this.returnType);
        fieldEdit.setShowStyle(this.showStyle);
        fieldEdit.setShowBasedata(this.showBasedata);
        return fieldEdit;
    }
    @Override
    protected void setDynamicProperty(BasedataProp prop) {
        super.setDynamicProperty(prop);
        // The cast depends on createDynamicProperty returning a PositionFieldProp. Unlike the
        // editor path, the flag is not reset here when queryDate is "0".
        PositionFieldProp fieldProp = (PositionFieldProp) prop;
        fieldProp.setQueryDate(this.queryDate);
        EntityItem<?> item = entityMetadata.getItemById(this.dateField);
        if(item != null) {
            fieldProp.setDateField(item.getKey());
        }
        fieldProp.setIsIncludeFuture(this.isIncludeFuture);
        fieldProp.setReturnType(this.returnType);
        fieldProp.setShowStyle(this.showStyle);
        fieldProp.setShowBasedata(this.showBasedata);
        // This runs after super.setDynamicProperty, so this fixed entity value replaces whatever
        // the base class assigned.
        fieldProp.setBaseEntityId("hbpm_positionhrf7");
        setBasedataProp(fieldProp);
    }

    @Override
    protected BasedataProp createDynamicProperty() {
        return new PositionFieldProp();
    }

    @Override
    @SimplePropertyAttribute
    public String getBaseEntityId() {
        return "54LGNC+Y+EX5";
    }
}
