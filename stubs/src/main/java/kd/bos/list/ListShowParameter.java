// Stand-in for the host platform's class kd.bos.list.ListShowParameter.
package kd.bos.list;

import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormShowParameter;

/** What a list (an F7 lookup list too) is opened with. */
public class ListShowParameter extends FormShowParameter {
    private static final long serialVersionUID = 1L;
    private String billFormId;
    private Object billTypeId;
    private ListUserOption listUserOption;
    private boolean lookUp;
    private boolean multiSelect;
    private boolean showUsed;
    private boolean f7ClickByFilter;
    private Object[] selectedRows;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public boolean isF7ClickByFilter() {
        return f7ClickByFilter;
    }

    public void setF7ClickByFilter(boolean f7ClickByFilter) {
        this.f7ClickByFilter = f7ClickByFilter;
    }

    /** The primary keys shown as already picked. */
    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    public Object getBillTypeId() {
        return billTypeId;
    }

    public void setBillTypeId(Object billTypeId) {
        this.billTypeId = billTypeId;
    }

    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    private boolean showApproved;

    /** Whether the list shows only approved records. */
    public boolean isShowApproved() {
        return showApproved;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }
}
