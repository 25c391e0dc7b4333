// Stand-in for the host platform's class kd.bos.form.field.events.BeforeF7SelectEvent.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

/** Raised before a base data field opens its lookup list; listeners may change the list's parameter. */
public class BeforeF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient IDataEntityProperty property;
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, FormShowParameter formShowParameter) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    /** The field's property. */
    public IDataEntityProperty getProperty() {
        return property;
    }

    /** The show parameter of the lookup list about to open. */
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    private boolean cancel;

    /** Whether a listener stopped the list from opening. */
    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
