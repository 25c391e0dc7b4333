// Stand-in for the host platform's class kd.bos.entity.property.FieldProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/** A simple field of an entity. */
public class FieldProp extends DynamicSimpleProperty implements IFieldHandle {
    private boolean sysField;
    private long features;
    private boolean groupControl;
    private boolean encrypt;

    public FieldProp() {
    }

    public FieldProp(String name, Class<?> propertyType, Object defValue) {
        super(name, propertyType, defValue);
    }

    /** Whether the platform itself maintains the field (creator, modify time ...). */
    @Override
    public boolean isSysField() {
        return sysField;
    }

    public void setSysField(boolean sysField) {
        this.sysField = sysField;
    }

    @Override
    public long getFeatures() {
        return features;
    }

    @Override
    public void setFeatures(long features) {
        this.features = features;
    }

    @Override
    public boolean isGroupControl() {
        return groupControl;
    }

    @Override
    public void setGroupControl(boolean groupControl) {
        this.groupControl = groupControl;
    }

    /** Whether the field's values are stored encrypted. */
    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }
}
