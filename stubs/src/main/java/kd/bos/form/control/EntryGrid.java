// Stand-in for the host platform's class kd.bos.form.control.EntryGrid.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.BindingContext;

/** The grid of an entry; it records whether cell updates are held and each binding. */
public class EntryGrid extends AbstractGrid {
    private boolean stopUpdateCell;
    private final List<BindingContext> bindings = new ArrayList<>();

    public void setStopUpdateCell(boolean stopUpdateCell) {
        this.stopUpdateCell = stopUpdateCell;
    }

    public boolean isStopUpdateCell() {
        return stopUpdateCell;
    }

    @Override
    public void bindData(BindingContext bindingContext) {
        bindings.add(bindingContext);
    }

    /** The bindings sent to the grid, in order. */
    public List<BindingContext> getBindings() {
        return bindings;
    }
}
