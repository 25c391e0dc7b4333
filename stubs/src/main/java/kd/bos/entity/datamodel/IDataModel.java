// Stand-in for the host platform's class kd.bos.entity.datamodel.IDataModel.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    IDataEntityProperty getProperty(String name);

    Object getValue(String name);

    Object getValue(String name, int rowIndex);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryRowCount(String entryKey);

    int createNewEntryRow(String entryKey);

    /** Whether values changed since the data was loaded. */
    boolean getDataChanged();

    /** Starts loading data: values set until endInit do not count as changes. */
    void beginInit();

    void endInit();

    /** Removes every row of the entry. */
    void deleteEntryData(String entryKey);

    /** Appends rowCount new rows to the entry and returns their indexes. */
    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    /** The record of one row of an entry. */
    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    /** Sets a property's value on the given record (the header or an entry row). */
    void setValue(kd.bos.dataentity.metadata.IDataEntityProperty property, DynamicObject dataEntity, Object value);

    /** The focused row of an entry; -1 when none. */
    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int rowIndex);

    /** Removes the given rows of the entry. */
    void deleteEntryRows(String entryKey, int[] rowIndexes);

    /** A value kept for this request's model (e.g. "skipVerifyIds"). */
    void putContextVariable(String key, Object value);

    Object getContextVariable(String key);

    /** One of the model's services (ModelEventProxy); null for others. */
    <T> T getService(Class<T> serviceClass);
}
