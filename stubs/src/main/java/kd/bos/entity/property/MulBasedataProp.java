// Stand-in for the host platform's class kd.bos.entity.property.MulBasedataProp.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;

/**
 * A multi-select reference: a collection of rows, each referring to a base data record through
 * the item type's base data property "fbasedataid".
 */
public class MulBasedataProp extends DynamicCollectionProperty implements IFieldHandle, ICompareTypeConfig {
    /** The name of the item type's base data property. */
    public static final String REF_BASE_PROP = "fbasedataid";

    private String baseEntityId;
    private String displayProp;
    private String editSearchProp;
    private boolean mustInput;
    private String orgFunc;
    private String orgProp;
    private boolean showUsed;
    private String filter;
    private boolean sysField;
    private long features;
    private boolean groupControl;
    private String compareTypeConfig;

    public MulBasedataProp() {
    }

    public MulBasedataProp(String name, DynamicObjectType dynamicItemPropertyType) {
        this.name = name;
        setItemType((IDataEntityType) dynamicItemPropertyType);
    }

    /** Sets the item type (the host calls this form when it builds the property). */
    public void setItemType(IDataEntityType itemType) {
        super.setItemType((DynamicObjectType) itemType);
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

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    /** The org property that scopes the lookups. */
    public String getOrgProp() {
        return orgProp;
    }

    public void setOrgProp(String orgProp) {
        this.orgProp = orgProp;
    }

    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    /** The item type's base data property; null when the item type has none. */
    public DynamicProperty getRefBaseProp() {
        return itemType == null ? null : (DynamicProperty) itemType.getProperty(REF_BASE_PROP);
    }

    /** The entity type of the referenced records. */
    public IDataEntityType getComplexType() {
        DynamicProperty ref = getRefBaseProp();
        if (ref instanceof BasedataProp && ((BasedataProp) ref).getComplexType() != null) {
            return ((BasedataProp) ref).getComplexType();
        }
        return baseEntityId == null ? null : Host.entityType(baseEntityId);
    }

    /**
     * Sets the value. A collection of item rows is kept as it is; referenced records or their
     * primary keys (a collection, an array, or a map's values) each become one item row.
     */
    @Override
    public void setValue(Object dataEntity, Object value) {
        if (value instanceof DynamicObjectCollection && isItemRows((DynamicObjectCollection) value)) {
            super.setValue(dataEntity, value);
            return;
        }
        List<Object> refs = new ArrayList<>();
        if (value instanceof Map) {
            refs.addAll(((Map<?, ?>) value).values());
        } else if (value instanceof Collection) {
            refs.addAll((Collection<?>) value);
        } else if (value instanceof Object[]) {
            refs.addAll(Arrays.asList((Object[]) value));
        } else if (value != null) {
            refs.add(value);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType, dataEntity);
        DynamicProperty ref = getRefBaseProp();
        for (Object item : refs) {
            DynamicObject row = rows.addNew();
            if (ref != null) {
                ref.setValue(row, item);
            }
        }
        super.setValue(dataEntity, rows);
    }

    private boolean isItemRows(DynamicObjectCollection value) {
        for (DynamicObject row : value) {
            if (row.getDataEntityType() != itemType) {
                return false;
            }
        }
        return true;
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
