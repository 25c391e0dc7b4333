// Stand-in for the host platform's class kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicSimpleProperty extends DynamicProperty {
    protected Object defValue;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defValue) {
        super(name);
        this.propertyType = propertyType;
        this.defValue = defValue;
    }

    @Override
    protected Object defaultValue(DynamicObject obj) {
        return defValue;
    }

    private boolean primaryKey;

    /** Whether the property is its type's primary key (registerSimpleProperty makes it so). */
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }
}
