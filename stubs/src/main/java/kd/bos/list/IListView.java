// Stand-in for the host platform's class kd.bos.list.IListView.
package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.form.IFormView;

/** The view of a list form. */
public interface IListView extends IFormView {
    String getBillFormId();

    IListModel getListModel();

    /** The main organisations of the selected rows, in order (a new list). */
    List<Long> getSelectedMainOrgIds();

    void refresh();

    void addClientCallBack(String actionId);

    void cacheFormShowParameter();
}
