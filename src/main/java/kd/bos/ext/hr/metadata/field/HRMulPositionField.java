/*
 * Defines the multi-select position field in metadata. It holds designer-set properties with
 * defaults: showStyle "1", queryDate "0", returnType "boid", showBasedata "2", and future data
 * excluded. It has no organization classification. createServerEditor copies these to a
 * multi-select position editor, and setDynamicProperty copies them to the runtime property,
 * turning dateField from an item id into that item's key. createDynamicProperty builds the row
 * type for selected values, and the property's base entity id is set to hbpm_positionhrf7.
 */
package kd.bos.ext.hr.metadata.field;

import java.util.Objects;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.ext.hr.entity.property.MulPositionFieldProp;
import kd.bos.ext.hr.metadata.edit.MulPositionFieldEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.script.annotations.KSMethod;

/**
 * 职位多选元数据字段
 *
 */
public class HRMulPositionField extends MulBasedataField {

    private String showStyle = "1";
    private String queryDate = "0";
    /**
     * Reset to false by createServerEditor whenever queryDate is "0".
     */
    private boolean isIncludeFuture = false;
    /**
     * An entity item id, resolved to its key when the editor or the property is built.
     */
    private String dateField;
    private String returnType = "boid";
    /**
     * Passed unchanged to both the editor and the property.
     */
    private String showBasedata = "2";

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
        return returnType;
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
    protected MulPositionFieldEdit createServerEditor() {
        MulPositionFieldEdit fieldEdit = new MulPositionFieldEdit();
        fieldEdit.setQueryDate(this.queryDate);
        // An id that matches no item leaves the editor's date field unset.
        EntityItem<?> item = this.entityMetadata.getItemById(this.dateField);
        if (item != null) {
            fieldEdit.setDateField(item.getKey());
        }
        // The field's own flag is cleared as well, so a later setDynamicProperty call also sees
        // false.
        if (Objects.equals("0", this.queryDate)) {
            isIncludeFuture = false;
        }
        fieldEdit.setIsIncludeFuture(this.isIncludeFuture);
        fieldEdit.setReturnType(this.returnType);
        fieldEdit.setShowStyle(this.showStyle);
        fieldEdit.setShowBasedata(this.showBasedata);
        return fieldEdit;
    }

    @Override
    protected void setDynamicProperty(MulBasedataProp prop) {
        super.setDynamicProperty(prop);
        // The cast holds because createDynamicProperty creates a MulPositionFieldProp.
        MulPositionFieldProp fieldProp = (MulPositionFieldProp) prop;
        fieldProp.setQueryDate(this.queryDate);
        EntityItem<?> item = this.entityMetadata.getItemById(this.dateField);
        if (item != null) {
            fieldProp.setDateField(item.getKey());
        }
        // No queryDate check happens here; the flag is copied as it stands.
        fieldProp.setIsIncludeFuture(this.isIncludeFuture);
        fieldProp.setReturnType(this.returnType);
        fieldProp.setShowStyle(this.showStyle);
        fieldProp.setShowBasedata(this.showBasedata);
        // Set after the base setup, so this base entity id overrides the one the base assigned.
        fieldProp.setBaseEntityId("hbpm_positionhrf7");
    }

    @Override
    protected MulBasedataProp createDynamicProperty() {
        DynamicObjectType type = new DynamicObjectType(getKey());
        type.setAlias(getTableName());
        // Example: with a blank table name, the type is ignored by the database and its route key
        // is empty. Otherwise it takes the owning entity's database route key.
        type.setDbIgnore(StringUtils.isBlank(getTableName()));
        type.setDBRouteKey(StringUtils.isNotBlank(getTableName()) ? entityMetadata.getDBRouteKey() : "");
        // Sub-properties are registered before the type is wrapped in the property.
        registerProperties(type);
        MulPositionFieldProp prop = new MulPositionFieldProp(this.getKey(), type);
        // The must-input setting is carried over from the field.
        prop.setMustInput(this.isMustInput());
        return prop;
    }

    @Override
    @SimplePropertyAttribute()
    public String getBaseEntityId() {
        // Returns the same constant whatever is configured.
        return "54LGNC+Y+EX5";
    }
}
