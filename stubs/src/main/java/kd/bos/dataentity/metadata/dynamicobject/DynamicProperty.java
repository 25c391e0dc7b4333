// Stand-in for the host platform's class kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty, Cloneable {
    protected String name;
    protected String alias;
    protected LocaleString displayName;
    protected IDataEntityType parent;
    protected Class<?> propertyType = Object.class;

    public DynamicProperty() {
    }

    public DynamicProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** The value when the object holds none. */
    protected Object defaultValue(DynamicObject obj) {
        return null;
    }

    @Override
    public Object getValue(Object dataEntity) {
        DynamicObject obj = (DynamicObject) dataEntity;
        if (!obj.getValues().containsKey(name)) {
            Object dv = defaultValue(obj);
            if (dv != null) {
                obj.getValues().put(name, dv);
            }
            return dv;
        }
        return obj.getValues().get(name);
    }

    /** Whether the object holds no value here: null, an empty text or collection, or zero. */
    public boolean isEmpty(Object dataEntity) {
        Object v = getValue(dataEntity);
        if (v == null) {
            return true;
        }
        if (v instanceof CharSequence) {
            return v.toString().trim().isEmpty();
        }
        if (v instanceof java.util.Collection) {
            return ((java.util.Collection<?>) v).isEmpty();
        }
        if (v instanceof Number) {
            return new java.math.BigDecimal(v.toString()).signum() == 0;
        }
        return false;
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).getValues().put(name, value);
    }

    @Override
    public String toString() {
        return name;
    }

    private boolean dbIgnore;

    /** Whether the property has no database column. */
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    /** The value, read without events (the same as getValue in the stand-in). */
    public Object getValueFast(Object dataEntity) {
        return getValue(dataEntity);
    }

    /** A shallow copy of the property, without its parent. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicProperty copy = (DynamicProperty) super.clone();
        copy.parent = null;
        return copy;
    }
}
