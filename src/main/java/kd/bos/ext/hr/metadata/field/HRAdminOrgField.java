/*
 * Defines the single-select administrative organization field in metadata. It holds designer-set
 * properties with defaults: adminClassify "1010", showStyle "1", queryDate "0", returnType "boid",
 * and future data excluded. createServerEditor copies these values to the runtime edit control,
 * and setDynamicProperty copies them to the runtime property. In both cases dateField is turned
 * from an item id into that item's key on the owning entity. The runtime property's base entity id
 * is set to haos_adminorghrf7, while getBaseEntityId returns a different fixed constant.
 */
package kd.bos.ext.hr.metadata.field;

import java.util.Objects;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;
import kd.bos.ext.hr.metadata.edit.AdminOrgFieldEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.script.annotations.KSMethod;

/**
 * 行政组织元数据字段
 *
 */
public class HRAdminOrgField extends BasedataField {

    private String adminClassify = "1010";
    private String showStyle = "1";
    private String queryDate = "0";
    /**
     * Kept only while queryDate is not "0". createServerEditor resets it to false otherwise.
     */
    private boolean isIncludeFuture = false;
    /**
     * Holds the id of an entity item, not its key. The key is looked up when the editor and the
     * property are built.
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
    protected AdminOrgFieldEdit createServerEditor() {
        AdminOrgFieldEdit fieldEdit = new AdminOrgFieldEdit();
        fieldEdit.setAdminClassify(this.adminClassify);
        fieldEdit.setQueryDate(this.queryDate);
        // An id that matches no item leaves the editor's date field unset.
        EntityItem<?> item = this.entityMetadata.getItemById(this.dateField);
        if (item != null) {
            fieldEdit.setDateField(item.getKey());
        }
        // With queryDate "0", the field's own flag is cleared, not only the editor's copy. A later
        // setDynamicProperty call on the same field therefore also passes false.
        if (Objects.equals("0", this.queryDate)) {
            isIncludeFuture = false;
        }
        fieldEdit.setIncludeFuture(this.isIncludeFuture);
        fieldEdit.setReturnType(this.returnType);
        fieldEdit.setShowStyle(this.showStyle);
        return fieldEdit;
    }

    @Override
    protected void setDynamicProperty(BasedataProp prop) {
        super.setDynamicProperty(prop);
        // The cast holds because createDynamicProperty returns an AdminOrgFieldProp.
        AdminOrgFieldProp fieldProp = (AdminOrgFieldProp) prop;
        fieldProp.setAdminClassify(this.adminClassify);
        fieldProp.setQueryDate(this.queryDate);
        EntityItem<?> item = this.entityMetadata.getItemById(this.dateField);
        if (item != null) {
            fieldProp.setDateField(item.getKey());
        }
        // Unlike createServerEditor, this method does no queryDate check and copies the flag as it
        // currently stands.
        fieldProp.setIncludeFuture(this.isIncludeFuture);
        fieldProp.setReturnType(this.returnType);
        fieldProp.setShowStyle(this.showStyle);
        // The property's base entity id is set here explicitly, after the base setup, so this
        // value wins over whatever the base assigned.
        fieldProp.setBaseEntityId("haos_adminorghrf7");
        setBasedataProp(fieldProp);
    }

    @Override
    protected BasedataProp createDynamicProperty() {
        return new AdminOrgFieldProp();
    }

    @Override
    @SimplePropertyAttribute()
    public String getBaseEntityId() {
        // Returns the same constant whatever is configured.
        return "550K+6V39ZBW";
    }
}
