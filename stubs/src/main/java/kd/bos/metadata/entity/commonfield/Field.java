// Stand-in for the host platform's class kd.bos.metadata.entity.commonfield.Field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

/** A field of entity metadata: its database field name and features. */
public class Field<T> extends EntityItem<T> {
    private static final long serialVersionUID = 1L;
    private String fieldName;
    private FieldFeatures features = new FieldFeatures();
    private java.util.List<IDBField> dbFields;

    /** The database columns of the field; null when it has not listed them (one column, its field name). */
    public java.util.List<IDBField> getDBFields() {
        return dbFields;
    }

    public void setDBFields(java.util.List<IDBField> dbFields) {
        this.dbFields = dbFields;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public FieldFeatures getFeatures() {
        return features;
    }

    public void setFeatures(FieldFeatures features) {
        this.features = features;
    }
}
