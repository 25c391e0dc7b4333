// Stand-in for the host platform's class kd.bos.list.BillList.
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.AbstractGrid;

/** The list control of a list form, over its list model, with the rows the user selected. */
public class BillList extends AbstractGrid {
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private IListModel listModel;

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public IListModel getListModel() {
        return listModel;
    }

    public void setListModel(IListModel listModel) {
        this.listModel = listModel;
    }

    /** Counts the records the list's filters select. */
    public int getRealCount() {
        return listModel.getRealCount();
    }

    /** Counts the bills the list's filters select. */
    public int queryBillDataCount() {
        return listModel.getRealCount();
    }
}
