// Stand-in for the host platform's class kd.bos.metadata.entity.businessfield.MulBasedataField.
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;

/**
 * A multi-select base data field: its runtime property is a MulBasedataProp whose item type (the
 * field's own table) holds a long primary key "pkid" and the base data reference "fbasedataid".
 */
public class MulBasedataField extends AbstractBasedataField<MulBasedataProp> {
    private static final long serialVersionUID = 1L;
    private String tableName;

    /** The field's own table. */
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new MulBasedataEdit();
    }

    @Override
    protected MulBasedataProp createDynamicProperty() {
        DynamicObjectType type = new DynamicObjectType(getKey());
        type.setAlias(tableName);
        registerProperties(type);
        MulBasedataProp prop = new MulBasedataProp(getKey(), type);
        prop.setMustInput(isMustInput());
        return prop;
    }

    /** Registers the item type's properties: the primary key and the base data reference. */
    protected void registerProperties(DynamicObjectType type) {
        LongProp pkProp = new LongProp();
        pkProp.setName("pkid");
        pkProp.setPrimaryKey(true);
        pkProp.setAlias("Fpkid");
        type.registerSimpleProperty(pkProp);
        if (getBaseEntityId() != null) {
            BasedataProp baseProp = new BasedataProp();
            baseProp.setName(MulBasedataProp.REF_BASE_PROP);
            baseProp.setAlias("FBasedataId");
            baseProp.setBaseEntityId(getBaseEntityNumber());
            baseProp.setDisplayProp(getDisplayProp());
            baseProp.setEditSearchProp(getEditSearchProp());
            type.addProperty(baseProp);
        }
    }

    /** Gives the property the field's settings: the referenced entity, display, org and used control. */
    @Override
    protected void setDynamicProperty(MulBasedataProp prop) {
        super.setDynamicProperty(prop);
        prop.setAlias(tableName);
        prop.setBaseEntityId(getBaseEntityNumber());
        prop.setDisplayProp(getDisplayProp());
        prop.setEditSearchProp(getEditSearchProp());
        prop.setMustInput(isMustInput());
        prop.setOrgFunc(getOrgFuncs());
        prop.setShowUsed(isShowUsed());
    }
}
