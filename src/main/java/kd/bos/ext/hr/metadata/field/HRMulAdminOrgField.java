/*
 * Defines the multi-select administrative organization field in metadata, with the same properties
 * and defaults as the single-select field. createServerEditor copies the settings to a
 * multi-select edit control, and setDynamicProperty copies them to the runtime property. In both
 * cases dateField is turned from an item id into that item's key. createDynamicProperty builds a
 * dynamic object type for the field's rows and wraps it in the multi-select property, which
 * setDynamicProperty later fills. The property's base entity id is set to haos_adminorghrf7, and
 * getBaseEntityId returns a fixed constant.
 */
package kd.bos.ext.hr.metadata.field;

import java.util.Objects;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.ext.hr.entity.property.MulAdminOrgFieldProp;
import kd.bos.ext.hr.metadata.edit.MulAdminOrgFieldEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.script.annotations.KSMethod;

/**
 * 行政组织多选元数据字段
 *
 */
public class HRMulAdminOrgField extends MulBasedataField {

    private String adminClassify = "1010";
    private String showStyle = "1";
    private String queryDate = "0";
    private boolean isIncludeFuture = false;
    /**
     * An entity item id, resolved to its key only when the editor or the property is built.
     */
    private String dateField;
    private String returnType = "boid";

    @KSMethod
    @SimplePropertyAttribute(name = "adminClassify")
    public String getAdminClassify() {
        return adminClassify;
    }

    public void setAdminClassify(String adminClassify) {
        this.adminClassify = adminClassify;
    }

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
    public boolean isIncludeFuture() {
        return isIncludeFuture;
    }

    public void setIncludeFuture(boolean includeFuture) {
        isIncludeFuture = includeFuture;
    }

    @Override
    protected MulAdminOrgFieldEdit createServerEditor() {
        MulAdminOrgFieldEdit fieldEdit = new MulAdminOrgFieldEdit();
        fieldEdit.setAdminClassify(this.adminClassify);
        fieldEdit.setQueryDate(this.queryDate);
        // An id that matches no item leaves the editor's date field unset.
        EntityItem<?> item = this.entityMetadata.getItemById(this.dateField);
        if (item != null) {
            fieldEdit.setDateField(item.getKey());
        }
        // This clears the field's own flag too, so a later setDynamicProperty call also passes
        // false when queryDate is "0".
        if (Objects.equals("0", this.queryDate)) {
            isIncludeFuture = false;
        }
        fieldEdit.setIncludeFuture(this.isIncludeFuture);
        fieldEdit.setReturnType(this.returnType);
        fieldEdit.setShowStyle(this.showStyle);
        return fieldEdit;
    }

    @Override
    protected void setDynamicProperty(MulBasedataProp prop) {
        super.setDynamicProperty(prop);
        // The cast holds because createDynamicProperty creates a MulAdminOrgFieldProp.
        MulAdminOrgFieldProp fieldProp = (MulAdminOrgFieldProp) prop;
        fieldProp.setAdminClassify(this.adminClassify);
        fieldProp.setQueryDate(this.queryDate);
        EntityItem<?> item = this.entityMetadata.getItemById(this.dateField);
        if (item != null) {
            fieldProp.setDateField(item.getKey());
        }
        // No queryDate check happens here; the flag is copied as it stands.
        fieldProp.setIncludeFuture(this.isIncludeFuture);
        fieldProp.setReturnType(this.returnType);
        fieldProp.setShowStyle(this.showStyle);
        // Unlike the single-select field, the configured property is not also handed to
        // setBasedataProp.
        fieldProp.setBaseEntityId("haos_adminorghrf7");
    }

    @Override
    protected MulBasedataProp createDynamicProperty() {
        // The type is named after the field key and aliased to the field's table name.
        DynamicObjectType type = new DynamicObjectType(getKey());
        type.setAlias(getTableName());
        // Example: with a blank table name, the type is marked as ignored by the database and gets
        // an empty route key. With a table name, it uses the owning entity's database route key.
        type.setDbIgnore(StringUtils.isBlank(getTableName()));
        type.setDBRouteKey(StringUtils.isNotBlank(getTableName()) ? entityMetadata.getDBRouteKey() : "");
        // Sub-properties are registered on the type before the property is created around it.
        registerProperties(type);
        MulAdminOrgFieldProp prop = new MulAdminOrgFieldProp(this.getKey(), type);
        // The must-input setting is carried over from the field.
        prop.setMustInput(this.isMustInput());
        return prop;
    }

    @Override
    @SimplePropertyAttribute()
    public String getBaseEntityId() {
        // Returns the same constant whatever is configured.
        return "550K+6V39ZBW";
    }
}
