// Stand-in for the host platform's class kd.bos.form.field.events.AfterBindingDataEvent.
package kd.bos.form.field.events;

import java.util.EventObject;

/** Raised after a base data field computed its shown value; listeners may override the texts. */
public class AfterBindingDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient Object dataEntity;
    private String displayProp;
    private String editSearchProp;

    public AfterBindingDataEvent(Object source, Object dataEntity) {
        super(source);
        this.dataEntity = dataEntity;
    }

    public Object getDataEntity() {
        return dataEntity;
    }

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
}
