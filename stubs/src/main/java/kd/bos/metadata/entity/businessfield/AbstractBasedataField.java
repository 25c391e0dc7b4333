// Stand-in for the host platform's class kd.bos.metadata.entity.businessfield.AbstractBasedataField.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

/** A field referencing base data of one entity. */
public class AbstractBasedataField<T> extends Field<T> implements IBasedataField {
    private static final long serialVersionUID = 1L;
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    private String displayProp;
    private String editSearchProp;
    private String orgFieldId;
    private String orgFuncs;
    private boolean showUsed;
    private boolean showFrequent;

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

    /** The id of the org field that scopes the lookups. */
    public String getOrgFieldId() {
        return orgFieldId;
    }

    public void setOrgFieldId(String orgFieldId) {
        this.orgFieldId = orgFieldId;
    }

    /** The org functions that scope the lookups, comma separated. */
    public String getOrgFuncs() {
        return orgFuncs;
    }

    public void setOrgFuncs(String orgFuncs) {
        this.orgFuncs = orgFuncs;
    }

    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public boolean isShowFrequent() {
        return showFrequent;
    }

    public void setShowFrequent(boolean showFrequent) {
        this.showFrequent = showFrequent;
    }

    /** The number of the entity this field references (its base entity id names the metadata). */
    protected String getBaseEntityNumber() {
        String number = kd.bos.metadata.dao.MetadataDao.getEntityNumberById(getBaseEntityId());
        return number != null ? number : getBaseEntityId();
    }

    @Override
    protected void setServerEditorProperties(kd.bos.form.field.FieldEdit editor) {
        super.setServerEditorProperties(editor);
        if (editor instanceof kd.bos.form.field.BasedataEdit) {
            kd.bos.form.field.BasedataEdit edit = (kd.bos.form.field.BasedataEdit) editor;
            edit.setDisplayProp(displayProp);
            edit.setEditSearchProp(editSearchProp);
            edit.setShowUsed(showUsed);
            edit.setShowFrequent(showFrequent);
        }
    }
}
