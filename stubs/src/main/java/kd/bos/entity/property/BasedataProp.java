// Stand-in for the host platform's class kd.bos.entity.property.BasedataProp.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

/** A reference to a record of a base data entity; the value is the referenced DynamicObject. */
public class BasedataProp extends DynamicComplexProperty {
    private String baseEntityId;
    private String displayProp;

    public BasedataProp() {
        propertyType = DynamicObject.class;
    }

    public BasedataProp(String name, String baseEntityId) {
        super(name, null);
        this.baseEntityId = baseEntityId;
        propertyType = DynamicObject.class;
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
