// Stand-in for the host platform's class kd.bos.form.control.AbstractGrid.
package kd.bos.form.control;

import java.io.Serializable;

/** A grid control with its client state. */
public class AbstractGrid extends Control {
    private GridState entryState = new GridState();

    public GridState getEntryState() {
        return entryState;
    }

    public void setEntryState(GridState entryState) {
        this.entryState = entryState;
    }

    /** The grid's client state. */
    public static class GridState implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean selectAllRows;

        public boolean isSelectAllRows() {
            return selectAllRows;
        }

        public void setSelectAllRows(boolean selectAllRows) {
            this.selectAllRows = selectAllRows;
        }

        private int[] selectedRows = new int[0];

        /** The indexes of the rows the user selected. */
        public int[] getSelectedRows() {
            return selectedRows;
        }

        public void setSelectedRows(int[] selectedRows) {
            this.selectedRows = selectedRows;
        }
    }
}
