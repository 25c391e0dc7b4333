// Stand-in for the host platform's class kd.bos.dataentity.entity.DynamicObjectCollection.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** A list of records of one item type, owned by a parent record. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    private DynamicObjectType dynamicObjectType;
    private Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        this.dynamicObjectType = dynamicObjectType;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent, Collection<DynamicObject> items) {
        this(dynamicObjectType, parent);
        addAll(items);
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    public Object getParent() {
        return parent;
    }

    /** Adds a new record of the item type and returns it. */
    public DynamicObject addNew() {
        DynamicObject obj = new DynamicObject(dynamicObjectType);
        obj.setParent(parent);
        add(obj);
        return obj;
    }
}
