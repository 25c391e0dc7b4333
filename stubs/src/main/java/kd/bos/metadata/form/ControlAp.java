// Stand-in for the host platform's class kd.bos.metadata.form.ControlAp.
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.metadata.AbstractElement;

/** Designer metadata of a control; the host builds the runtime control from it. */
public class ControlAp<T extends Control> extends AbstractElement {
    private static final long serialVersionUID = 1L;

    /** The form this control belongs to; set when the control is added to the form metadata. */
    protected transient FormMetadata formMetadata;

    public void setFormMetadata(FormMetadata formMetadata) {
        this.formMetadata = formMetadata;
    }

    /** The client metadata of the control. */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", getKey());
        map.put("type", getClass().getSimpleName());
        return map;
    }

    protected T createRuntimeControl() {
        return null;
    }

    protected void setRuntimeSimpleProperties(T ctl) {
        ctl.setKey(getKey());
    }

    /** What the host calls to get the runtime control of this metadata. */
    public T buildRuntimeControl() {
        T ctl = createRuntimeControl();
        setRuntimeSimpleProperties(ctl);
        return ctl;
    }
}
