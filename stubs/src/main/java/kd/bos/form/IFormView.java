// Stand-in for the host platform's class kd.bos.form.IFormView.
package kd.bos.form;

import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    String getEntityId();

    String getFormId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T> T getService(Class<T> serviceClass);

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void returnDataToParent(Object data);

    void close();

    void updateView(String key);

    List<Object> getPlugIns();

    /** Sends the whole view to the client again. */
    void updateView();

    void setStatus(OperationStatus status);

    /** Asks the client to call back this name (clientCallBack) after the given milliseconds. */
    void addClientCallBack(String name, int milliSecond);

    /** Keeps the show parameter (with its added custom plug-ins) for the form's later requests. */
    void cacheFormShowParameter();

    void setEnable(Boolean value, String... keys);

    void setEnable(Boolean value, int rowIndex, String... keys);

    /** Sends the actions gathered for another view (e.g. a designer's) to the client with this response. */
    void sendFormAction(IFormView view);

    /** The view that opened this one; null for a top form. */
    IFormView getParentView();

    /** The open view with this page id; null when none is open. */
    IFormView getView(String pageId);

    /** The open view with this page id, without running its plug-ins; null when none is open. */
    IFormView getViewNoPlugin(String pageId);
}
