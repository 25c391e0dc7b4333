// Stand-in for the host platform's class kd.bos.entity.EntityType.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {
    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /** A property of this entity by name; entity properties are dynamic properties. */
    @Override
    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) super.getProperty(name);
    }

    /** Every field of this entity and of its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType() instanceof EntityType) {
                fields.putAll(((EntityType) ((EntryProp) p).getItemType()).getAllFields());
            } else {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }

    /** The entity and its entries, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType() instanceof EntityType) {
                entities.putAll(((EntityType) ((EntryProp) p).getItemType()).getAllEntities());
            }
        }
        return entities;
    }

    /** A field of this entity or its entries, else an entry of them by its name. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty field = getAllFields().get(name);
        if (field != null) {
            return field;
        }
        for (EntityType entity : getAllEntities().values()) {
            IDataEntityProperty entry = entity.getProperties().get(name);
            if (entry instanceof EntryProp) {
                return entry;
            }
        }
        return null;
    }

    /** The fields of this entity itself (not those of its entries), by name. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties()) {
            if (!(p instanceof EntryProp)) {
                fields.put(p.getName(), p);
            }
        }
        return fields;
    }
}
