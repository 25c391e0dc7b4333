// Stand-in for the host platform's class kd.bos.designer.property.RefPropsEdit.
package kd.bos.designer.property;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/** The designer dialog plug-in that picks the referenced properties of a base data field. */
public class RefPropsEdit extends AbstractFormPlugin {
    /** What the host calls when a row of an entry grid is double-clicked. */
    public void entryRowDoubleClick(RowClickEvent evt) {
    }
}
