// Stand-in for the host platform's class kd.bos.designer.property.RefPropsEdit.
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The designer dialog plug-in that picks the referenced properties of a base data field. The
 * chosen properties are the rows of the entry "ftargetprops" (ftname, ftdisplayname).
 */
public class RefPropsEdit extends AbstractFormPlugin {
    /** What the host calls when a row of an entry grid is double-clicked. */
    public void entryRowDoubleClick(RowClickEvent evt) {
    }

    /** Returns the chosen properties to the designer, each {Name, DisplayName}, and closes the dialog. */
    protected void returnData() {
        IDataModel model = getModel();
        List<Map<String, Object>> refProps = new ArrayList<>();
        for (DynamicObject row : model.getEntryEntity("ftargetprops")) {
            Map<String, Object> refProp = new HashMap<>();
            refProp.put("Name", row.get("ftname"));
            refProp.put("DisplayName", row.get("ftdisplayname"));
            refProps.add(refProp);
        }
        getView().returnDataToParent(refProps);
        getView().close();
    }
}
