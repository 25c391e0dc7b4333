// Stand-in for the host platform's class kd.bos.form.field.FieldEdit.
package kd.bos.form.field;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;

/** The editor control of a field, bound to the property of its field key. */
public class FieldEdit extends Control {
    private String fieldKey;

    /** The key of the field the editor edits; its own key unless set. */
    public String getFieldKey() {
        return fieldKey != null ? fieldKey : key;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    /** The property of the field in the view's data model. */
    public IDataEntityProperty getProperty() {
        IDataModel model = getModel();
        return model == null ? null : model.getProperty(getFieldKey());
    }

    protected IDataModel getDataModel() {
        return getModel();
    }

    /** Whether the property belongs to an entry. */
    protected boolean isEntryProperty(IDataEntityProperty property) {
        return property != null && property.getParent() instanceof EntryType;
    }

    /** The key of the entry the field belongs to; null for a header field. */
    public String getEntryKey() {
        IDataEntityProperty property = getProperty();
        return isEntryProperty(property) ? property.getParent().getName() : null;
    }

    /** Whether the field may be changed now (the stand-in locks no field). */
    protected boolean checkEditFieldStatus() {
        return true;
    }

    /** The field's caption. */
    public String getDisplayName() {
        IDataEntityProperty property = getProperty();
        return property == null || property.getDisplayName() == null ? getFieldKey() : property.getDisplayName().toString();
    }

    /** The field's value in the bound record (the header, or the bound row of the field's entry). */
    protected Object getFieldValue(BindingContext bctx) {
        IDataEntityProperty property = getProperty();
        DynamicObject dataEntity = (DynamicObject) bctx.getDataEntity();
        if (property == null || dataEntity == null) {
            return null;
        }
        if (dataEntity.getDataEntityType().getProperties().contains(property)) {
            return property.getValue(dataEntity);
        }
        if (isEntryProperty(property)) {
            Object rows = dataEntity.get(property.getParent().getName());
            if (rows instanceof DynamicObjectCollection && bctx.getRowIndex() < ((DynamicObjectCollection) rows).size()) {
                return property.getValue(((DynamicObjectCollection) rows).get(bctx.getRowIndex()));
            }
        }
        return null;
    }

    /** The value the host sends to the client for the bound record. */
    public Object getBindingValue(BindingContext bctx) {
        return getFieldValue(bctx);
    }
}
