// Stand-in for the host platform's class kd.bos.entity.property.BasedataProp.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;

/**
 * A reference to a record of a base data entity; the value is the referenced DynamicObject. Added
 * to a type, it registers its ref-id property "name_id" there, which holds the referenced primary key.
 */
public class BasedataProp extends DynamicComplexProperty implements IFieldHandle, ICompareTypeConfig {
    private String baseEntityId;
    private String displayProp;
    private String editSearchProp;
    private boolean mustInput;
    private String filter;
    private boolean sysField;
    private long features;
    private boolean groupControl;
    private String compareTypeConfig;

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

    /** The property shown while the value is edited (type-ahead text). */
    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The entity type of the referenced records: the one set, else the registered type of the base entity. */
    @Override
    public IDataEntityType getComplexType() {
        if (complexType == null && baseEntityId != null) {
            complexType = Host.entityType(baseEntityId);
        }
        return complexType;
    }

    /** The entity type of the record referenced from this data entity. */
    public IDataEntityType getComplexType(Object dataEntity) {
        // The data entity is ignored here, and ItemClassProp does not override this, so an item
        // class reference always resolves to the base entity's type. The platform instead picks
        // the type per entity from its type field.
        return getComplexType();
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return (DynamicObjectType) getComplexType();
    }

    /** The name of the ref-id property that holds the referenced primary key. */
    public String getRefIdPropName() {
        return name + "_id";
    }

    /** The ref-id property in the parent type; null before the property is added to a type. */
    public IDataEntityProperty getRefIdProp() {
        return parent instanceof DynamicObjectType ? ((DynamicObjectType) parent).getProperty(getRefIdPropName()) : null;
    }

    @Override
    public void setParent(IDataEntityType parent) {
        super.setParent(parent);
        if (parent instanceof DynamicObjectType && name != null
                && ((DynamicObjectType) parent).getProperty(getRefIdPropName()) == null) {
            ((DynamicObjectType) parent).addProperty(new DynamicSimpleProperty(getRefIdPropName(), Object.class, null));
        }
    }

    /**
     * Sets the referenced record. A primary key is turned into the record the host rows hold (kept
     * as given when there is none); the ref-id property gets the primary key.
     */
    @Override
    public void setValue(Object dataEntity, Object value) {
        Object ref = value;
        if (value != null && !(value instanceof DynamicObject)) {
            DynamicObject row = findRow(value);
            if (row != null) {
                ref = row;
            }
        }
        super.setValue(dataEntity, ref);
        DynamicObject obj = (DynamicObject) dataEntity;
        if (obj.getDataEntityType() != null && obj.getDataEntityType().getProperty(getRefIdPropName()) != null) {
            obj.getValues().put(getRefIdPropName(), ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref);
        }
    }

    private DynamicObject findRow(Object pk) {
        String entity = baseEntityId != null ? baseEntityId
                : getComplexType() == null ? null : getComplexType().getName();
        if (entity == null) {
            return null;
        }
        for (DynamicObject row : Host.rows(entity)) {
            if (row.getPkValue() != null && row.getPkValue().toString().equals(pk.toString())) {
                return row;
            }
        }
        return null;
    }

    /** Whether the other property references the same base entity. */
    public boolean isFromSampleMaster(IDataEntityProperty property) {
        return property instanceof BasedataProp && Objects.equals(baseEntityId, ((BasedataProp) property).getBaseEntityId());
    }

    /**
     * What a field shows for a referenced record: {primary key, display text, edit text}. The display
     * text joins the values of the display properties ("name" when none is given) with a space; the
     * edit text is the edit search property's value (the number property when none is set).
     */
    public Object getBindingBasedataValue(DynamicObject obj, String displayProp) {
        IDataEntityType type = obj.getDataEntityType();
        String display = displayProp;
        String edit = editSearchProp;
        if (display == null) {
            display = type instanceof BasedataEntityType ? ((BasedataEntityType) type).getNameProperty() : "name";
        }
        if (edit == null) {
            edit = type instanceof BasedataEntityType ? ((BasedataEntityType) type).getNumberProperty() : "number";
        }
        List<String> texts = new ArrayList<>();
        for (String part : display.split(",")) {
            Object v = read(obj, part.trim());
            if (v != null) {
                texts.add(v.toString());
            }
        }
        Object editValue = read(obj, edit);
        return new Object[]{obj.getPkValue(), String.join(" ", texts), editValue == null ? null : editValue.toString()};
    }

    private static Object read(DynamicObject obj, String path) {
        try {
            return obj.get(path);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The filter the field is configured with, as a serialized QFilter; null for none. */
    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /** The filters the field's configuration puts on its lookups. */
    public List<QFilter> buildCoreFilterByString(IDataModel model) {
        List<QFilter> filters = new ArrayList<>();
        if (filter != null && !filter.trim().isEmpty()) {
            filters.add(QFilter.fromSerializedString(filter));
        }
        return filters;
    }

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

    @Override
    public String getCompareTypeConfig() {
        return compareTypeConfig;
    }

    @Override
    public void setCompareTypeConfig(String compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig;
    }
}
