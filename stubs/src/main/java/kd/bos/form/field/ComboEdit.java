// Stand-in for the host platform's class kd.bos.form.field.ComboEdit.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/** A combo field's editor; new items are sent to the client as the field property "comboItems". */
public class ComboEdit extends Control {
    private List<ComboItem> comboItems = new ArrayList<>();

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = new ArrayList<>(comboItems);
        if (clientViewProxy != null) {
            clientViewProxy.setFieldProperty(key, "comboItems", this.comboItems);
        }
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
