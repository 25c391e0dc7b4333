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

    private boolean mustInput;
    private boolean groupControl;
    private String compareTypeConfig;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isGroupControl() {
        return groupControl;
    }

    public void setGroupControl(boolean groupControl) {
        this.groupControl = groupControl;
    }

    /** The compare types the field offers in filters, as text. */
    public String getCompareTypeConfig() {
        return compareTypeConfig;
    }

    public void setCompareTypeConfig(String compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig;
    }

    /** The editor control of the field. */
    protected kd.bos.form.field.FieldEdit createServerEditor() {
        return new kd.bos.form.field.FieldEdit();
    }

    /** Gives the editor the field's settings. */
    protected void setServerEditorProperties(kd.bos.form.field.FieldEdit editor) {
        editor.setFieldKey(getKey());
    }

    /** What the host calls for the field's runtime editor: created, keyed by the field key, then set up. */
    public kd.bos.form.field.FieldEdit buildServerEditor() {
        kd.bos.form.field.FieldEdit editor = createServerEditor();
        editor.setKey(getKey());
        setServerEditorProperties(editor);
        return editor;
    }

    /** The client metadata of the field's editor. */
    public java.util.Map<String, Object> createEditor() {
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        map.put("id", getKey());
        map.put("type", getClass().getSimpleName());
        return map;
    }

    /** The runtime property of the field; null for a field without one. */
    protected T createDynamicProperty() {
        return null;
    }

    /** Gives the runtime property the field's settings: name, display name, column, features. */
    protected void setDynamicProperty(T prop) {
        if (prop instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) {
            kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p = (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) prop;
            p.setName(getKey());
            p.setDisplayName(getName());
            p.setAlias(fieldName == null ? "" : fieldName);
            p.setDbIgnore(fieldName == null || fieldName.trim().isEmpty());
        }
        if (prop instanceof kd.bos.entity.property.IFieldHandle) {
            ((kd.bos.entity.property.IFieldHandle) prop).setFeatures(features.getValue());
            ((kd.bos.entity.property.IFieldHandle) prop).setGroupControl(groupControl);
        }
    }

    /** What the host calls for the field's runtime property: created, then set up. */
    public T buildDynamicProperty() {
        T prop = createDynamicProperty();
        if (prop != null) {
            setDynamicProperty(prop);
        }
        return prop;
    }
}
