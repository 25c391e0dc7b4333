// Stand-in for the host platform's class kd.bos.mvc.form.FormView.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * A form view over its show parameter, data model, page cache and controls. It records what the
 * project sends: forms shown, notifications, client calls, data returned, closing.
 */
public class FormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private IDataModel model;
    private final PageCache pageCache = new PageCache();
    private final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<Object> plugIns = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> notificationKinds = new ArrayList<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private Object returnData;
    private boolean closed;
    private IFormView parentView;
    private final List<Object[]> clientCallBacksWithDelay = new ArrayList<>();
    private boolean showParameterCached;
    private final Map<String, Boolean> enables = new LinkedHashMap<>();
    private final List<IFormView> formActionsSent = new ArrayList<>();
    private OperationStatus status;

    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId(UUID.randomUUID().toString());
        }
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    /** Adds a control under its key and joins it to this view, as the host does when it builds the form. */
    public void addControl(Control control) {
        controls.put(control.getKey(), control);
        control.setView(this);
    }

    /** Adds a plug-in and joins it to this view. */
    public void addPlugIn(Object plugIn) {
        plugIns.add(plugIn);
        if (plugIn instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) plugIn).setView(this);
        }
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        String id = formShowParameter.getFormConfig().getEntityTypeId();
        return id == null ? formShowParameter.getFormId() : id;
    }

    @Override
    public String getFormId() {
        return formShowParameter.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass.isAssignableFrom(ClientViewProxy.class) || serviceClass == IClientViewProxy.class) {
            return (T) clientViewProxy;
        }
        if (serviceClass == IPageCache.class) {
            return (T) pageCache;
        }
        if (serviceClass == kd.bos.entity.datamodel.IDataModel.class) {
            return (T) model;
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentPageId(getPageId());
        shownForms.add(parameter);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
        notificationKinds.add("error");
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
        notificationKinds.add("tip");
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    @Override
    public List<Object> getPlugIns() {
        return plugIns;
    }

    public ClientViewProxy getClientViewProxy() {
        return clientViewProxy;
    }

    /** Forms shown from this view, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** Notifications shown, in order. */
    public List<String> getNotifications() {
        return notifications;
    }

    /** The kind of each notification shown ("error" or "tip"), in order. */
    public List<String> getNotificationKinds() {
        return notificationKinds;
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Records a whole-view update as the key null in {@link #getUpdatedKeys()}. */
    @Override
    public void updateView() {
        updatedKeys.add(null);
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void addClientCallBack(String name, int milliSecond) {
        clientCallBacksWithDelay.add(new Object[]{name, milliSecond});
    }

    /** Client callbacks asked for with addClientCallBack(name, milliSecond), in order, each as {name, milliSecond}. */
    public List<Object[]> getClientCallBacksWithDelay() {
        return clientCallBacksWithDelay;
    }

    @Override
    public void cacheFormShowParameter() {
        showParameterCached = true;
    }

    public boolean isShowParameterCached() {
        return showParameterCached;
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enables.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, int rowIndex, String... keys) {
        for (String key : keys) {
            enables.put(key + "#" + rowIndex, value);
        }
    }

    /** The enable state last set for a control; null if never set. */
    public Boolean getEnable(String key) {
        return enables.get(key);
    }

    /** The enable state last set for a control in an entry row; null if never set. */
    public Boolean getEnable(String key, int rowIndex) {
        return enables.get(key + "#" + rowIndex);
    }

    @Override
    public void sendFormAction(IFormView view) {
        formActionsSent.add(view);
    }

    /** Views whose actions were sent with this view's response, in order. */
    public List<IFormView> getFormActionsSent() {
        return formActionsSent;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    /** Sets the view that opened this one, as the host does when it shows a form from another. */
    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    /** The open view with this page id (views the host has open are registered in Host). */
    @Override
    public IFormView getView(String pageId) {
        return kd.bos.standin.Host.view(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return kd.bos.standin.Host.view(pageId);
    }
}
