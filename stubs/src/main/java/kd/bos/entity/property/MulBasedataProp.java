// Stand-in for the host platform's class kd.bos.entity.property.MulBasedataProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** A multi-select reference: a collection of rows, each referring to a base data record. */
public class MulBasedataProp extends DynamicCollectionProperty {
    private String baseEntityId;
    private String displayProp;

    public MulBasedataProp() {
    }

    public MulBasedataProp(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, dynamicItemPropertyType);
    }

    /** The number of the referenced entity, whose rows the host serves. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The property (or "name,number" pair) shown for a referenced record. */
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
