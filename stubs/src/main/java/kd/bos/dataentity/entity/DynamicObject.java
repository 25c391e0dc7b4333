// Stand-in for the host platform's class kd.bos.dataentity.entity.DynamicObject.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** A data record typed by its DynamicObjectType; properties are read and written by name. */
public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final DynamicObjectType dataEntityType;
    private final transient Map<String, Object> values = new HashMap<>();
    private Object parent;
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    /** The raw values by property name; used by the properties themselves. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /** Value by property name; a dotted name walks through referenced objects (activity.id). */
    public Object get(String name) {
        IDataEntityProperty property = dataEntityType.getProperty(name);
        if (property != null) {
            return property.getValue(this);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head == null) {
                return null;
            }
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
        }
        throw new IllegalArgumentException("The entity " + dataEntityType.getName() + " has no property " + name);
    }

    public Object get(IDataEntityProperty property) {
        return property.getValue(this);
    }

    public void set(String name, Object value) {
        IDataEntityProperty property = dataEntityType.getProperty(name);
        if (property == null) {
            int dot = name.indexOf('.');
            if (dot > 0 && get(name.substring(0, dot)) instanceof DynamicObject) {
                ((DynamicObject) get(name.substring(0, dot))).set(name.substring(dot + 1), value);
                return;
            }
            throw new IllegalArgumentException("The entity " + dataEntityType.getName() + " has no property " + name);
        }
        property.setValue(this, value);
    }

    public void set(IDataEntityProperty property, Object value) {
        property.setValue(this, value);
    }

    public Object getPkValue() {
        IDataEntityProperty pk = dataEntityType.getPrimaryKey();
        return pk == null ? null : pk.getValue(this);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || Boolean.parseBoolean(v.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null || v instanceof ILocaleString ? (ILocaleString) v : new LocaleString(v.toString());
    }

    private static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : Long.parseLong(s);
    }

    @Override
    public String toString() {
        return dataEntityType.getName() + values;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }
}
