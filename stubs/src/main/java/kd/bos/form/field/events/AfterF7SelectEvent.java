// Stand-in for the host platform's class kd.bos.form.field.events.AfterF7SelectEvent.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

/** Raised after rows were picked in a base data field's F7 list. */
public class AfterF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final ListSelectedRowCollection listSelectedRowCollection;

    public AfterF7SelectEvent(Object source, ListSelectedRowCollection listSelectedRowCollection) {
        super(source);
        this.listSelectedRowCollection = listSelectedRowCollection;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }
}
