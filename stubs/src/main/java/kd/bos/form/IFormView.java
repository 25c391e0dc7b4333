// Stand-in for the host platform's class kd.bos.form.IFormView.
package kd.bos.form;

import java.util.List;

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

    void showSuccessNotification(String message);

    void showMessage(String message);

    void returnDataToParent(Object data);

    void close();

    void updateView(String key);

    List<Object> getPlugIns();
}
