// Stand-in for the host platform's class kd.bos.form.field.events.BeforeF7ViewDetailEvent.
package kd.bos.form.field.events;

import java.util.EventObject;

/** Raised before a base data field opens the record it holds; listeners may cancel. */
public class BeforeF7ViewDetailEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final int rowIndex;
    private final transient Object pkId;
    private boolean cancel;

    public BeforeF7ViewDetailEvent(Object source, int rowIndex, Object pkId) {
        super(source);
        this.rowIndex = rowIndex;
        this.pkId = pkId;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getPkId() {
        return pkId;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
