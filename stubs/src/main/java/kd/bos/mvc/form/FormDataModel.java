// Stand-in for the host platform's class kd.bos.mvc.form.FormDataModel.
package kd.bos.mvc.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/** The data model of a view over one record of its entity type, with its entries. */
public class FormDataModel implements IDataModel {
    private final MainEntityType entityType;
    private final DynamicObject dataEntity;
    private boolean dataChanged;
    private boolean initializing;

    public FormDataModel(MainEntityType entityType) {
        this(new DynamicObject(entityType));
    }

    public FormDataModel(DynamicObject dataEntity) {
        this.entityType = (MainEntityType) dataEntity.getDataEntityType();
        this.dataEntity = dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return entityType;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        IDataEntityProperty property = entityType.getProperty(name);
        return property != null ? property : entityType.findProperty(name);
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, 0);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        DynamicObject owner = owner(name, rowIndex);
        return owner == null ? null : owner.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, 0);
    }

    /**
     * Unlike the platform's data model, which raises property-changed events for plugins on each
     * set value, this stub only stores the value and, outside beginInit/endInit, sets the changed
     * flag.
     */
    @Override
    public void setValue(String name, Object value, int rowIndex) {
        DynamicObject owner = owner(name, rowIndex);
        owner.set(name, value);
        // A base data field set by a primary key that the host rows lack holds nothing.
        if (getProperty(name) instanceof BasedataProp && value != null && !(owner.get(name) instanceof DynamicObject)) {
            owner.set(name, null);
        }
        if (!initializing) {
            dataChanged = true;
        }
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            indexes[i] = createNewEntryRow(entryKey);
        }
        return indexes;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        return rows.size() - 1;
    }

    /** The record that holds a field: the header, or the given row of the field's entry. */
    private DynamicObject owner(String name, int rowIndex) {
        IDataEntityProperty property = getProperty(name);
        IDataEntityType parent = property == null ? entityType : property.getParent();
        if (parent == entityType || parent == null) {
            return dataEntity;
        }
        for (IDataEntityProperty p : entityType.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType() == parent) {
                DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(p.getName());
                return rowIndex < rows.size() ? rows.get(rowIndex) : null;
            }
        }
        return dataEntity;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    private final java.util.Map<String, Integer> entryCurrentRows = new java.util.HashMap<>();
    private final java.util.Map<String, Object> contextVariables = new java.util.HashMap<>();
    private final kd.bos.entity.datamodel.events.ModelEventProxy modelEventProxy = new kd.bos.entity.datamodel.events.ModelEventProxy();

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public void setValue(IDataEntityProperty property, DynamicObject dataEntity, Object value) {
        property.setValue(dataEntity, value);
        if (!initializing) {
            dataChanged = true;
        }
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return entryCurrentRows.getOrDefault(entryKey, getEntryRowCount(entryKey) > 0 ? 0 : -1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        entryCurrentRows.put(entryKey, rowIndex);
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
    }

    @Override
    public void putContextVariable(String key, Object value) {
        contextVariables.put(key, value);
    }

    @Override
    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.isInstance(modelEventProxy) ? serviceClass.cast(modelEventProxy) : null;
    }
}
