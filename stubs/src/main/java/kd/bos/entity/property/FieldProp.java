// Stand-in for the host platform's class kd.bos.entity.property.FieldProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty {
    public FieldProp() {
    }

    public FieldProp(String name, Class<?> propertyType, Object defValue) {
        super(name, propertyType, defValue);
    }
}
