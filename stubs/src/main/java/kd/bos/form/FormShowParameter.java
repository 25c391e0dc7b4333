// Stand-in for the host platform's class kd.bos.form.FormShowParameter.
package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

/** What a form is opened with: form id, caption, open style and custom parameters. */
public class FormShowParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String formId;
    private String caption;
    private String pageId;
    private String parentPageId;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new HashMap<>();
    private FormConfig formConfig = new FormConfig();
    private CloseCallBack closeCallBack;
    private String serviceAppId;
    private String appId;
    private String checkRightAppId;
    private final java.util.List<String> custPlugins = new java.util.ArrayList<>();
    private OperationStatus status = OperationStatus.ADDNEW;
    private boolean hasRight;
    private boolean showTitle = true;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    public FormConfig getFormConfig() {
        return formConfig;
    }

    public void setFormConfig(FormConfig formConfig) {
        this.formConfig = formConfig;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    /** Adds a plug-in the form gets besides those of its metadata. */
    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    public java.util.List<String> getCustPlugins() {
        return custPlugins;
    }

    private String parentFormId;
    private String permissionItemId;

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    /** The permission item the form is checked against. */
    public String getPermissionItemId() {
        return permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }
}
