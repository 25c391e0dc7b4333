// Stand-in for the host platform's class kd.bos.entity.property.EntryProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicCollectionProperty {
    public EntryProp() {
    }

    public EntryProp(String name, EntryType itemType) {
        super(name, itemType);
    }
}
