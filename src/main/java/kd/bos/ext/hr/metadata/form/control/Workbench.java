/*
 * Workbench control embedded as an iframe. It delegates most of its work to the hrobs service
 * IWorkbenchRouteService. bindData, and setPreview, call checkBrowserVersion. A Boolean true from
 * that call means the browser is too old, and a String is used as the frame's address. customEvent
 * and closedCallBack forward their event details to the same service and push the map it returns
 * to the client as a "sendDynamicFormAction" action. The control key is kept in the page cache
 * under "key" so later calls can recover it.
 */
package kd.bos.ext.hr.metadata.form.control;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 工作台对应控件
 */
@KSObject
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.form.control.Workbench")
public class Workbench extends IFrame implements Serializable, ICloseCallBack {
    private static final long serialVersionUID = 7015935228100171010L;

    private static final String INST_PREVIEW = "preview";

    private static final String CLOUD_HRMP = "hrmp";

    private static final String APP_HROBS = "hrobs";

    private static final String I_WORKBENCH_ROUTE_SERVICE = "IWorkbenchRouteService";

    private static final String CHECK_BROWSER_VERSION = "checkBrowserVersion";

    private static final String CUSTOM_EVENT = "customEvent";

    private static final String CLOSED_CALLBACK = "closedCallBack";

    /**
     * Defaults to TRUE, and bindData reads the "preview" custom param independently of this field.
     */
    private Boolean preview = Boolean.TRUE;

    public Workbench() {
    }

    public Boolean getPreview() {
        return preview;
    }

    /**
     * Calls the route service at once, so a view must already be attached. Only a String result
     * changes the frame source.
     */
    public void setPreview(Boolean preview) {
        this.preview = preview;
        Object url = checkBrowserVersion(preview);
        if (url instanceof String) {
            setSrc((String) url);
        }
    }

    /**
     * Saves the key to the page cache whenever it is known, and reads it back when the control has
     * no key.
     */
    String getControlKey() {

        String key = this.getKey();
        if (key == null || key.isEmpty()) {
            key = this.getView().getPageCache().get("key");
        } else {
            this.getView().getPageCache().put("key", key);
        }
        return key;
    }

    @Override
    public void bindData(BindingContext ctx) {
        super.bindData(ctx);

        boolean previewParam = true;
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (formShowParameter != null && formShowParameter.getCustomParam(INST_PREVIEW) != null) {
            // The "preview" custom param must hold a Boolean, because it is cast directly.
            previewParam = (Boolean) formShowParameter.getCustomParam(INST_PREVIEW);
        }
        Object checked = checkBrowserVersion(previewParam);
        if (checked instanceof Boolean && ((Boolean) checked).booleanValue()) {
            String validateMsg = ResManager.loadKDString("当前使用的浏览器版本较低，请下载最新版本的浏览器。",
                    "Workbench_0", "bos-ext-hr", new Object[0]);
            this.getView().showErrorNotification(validateMsg);
        } else if (checked instanceof String) {
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            // The returned address is sent as the control's "v" property, not through setSrc as in
            // setPreview.
            proxy.setFieldProperty(getControlKey(), "v", (String) checked);
        }
    }

    /**
     * The result may be a Boolean, a String or something else. Callers act only on true or on a
     * String and ignore other values.
     */
    Object checkBrowserVersion(boolean preview) {
        Map<String, Object> params = new HashMap<>(3);
        params.put(INST_PREVIEW, preview);
        params.put("workbenchKey", getControlKey());
        params.put("pageId", this.getView().getPageId());
        return DispatchServiceHelper.invokeBizService(CLOUD_HRMP, APP_HROBS,
                I_WORKBENCH_ROUTE_SERVICE, CHECK_BROWSER_VERSION, new Object[]{params});
    }

    public void setGlobalCustomParam(Map<String, Object> map) {
        // The map is stored as JSON and replaces any earlier value. It reaches the service because
        // customEvent sends the whole page cache.
        this.getView().getPageCache().put("WB_GlobalCustomParams", JSONObject.toJSONString(map));
    }

    /**
     * The caller's content map is modified by adding four entries, so it must be mutable.
     */
    public void customEvent(String pageId, String invokeCustomEvent, Map<String, Object> content) {
        content.put("pageId", pageId);
        content.put("pluginName", this.getClass().getName());
        content.put("workbenchKey", getControlKey());
        content.put("viewPageCacheMap", this.getView().getPageCache().getAll());
        Map<String, Object> arg = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                CLOUD_HRMP, APP_HROBS,
                I_WORKBENCH_ROUTE_SERVICE, CUSTOM_EVENT,
                new Object[]{content});
        sendDynamicFormAction(arg, this.getView());
    }

    public void closedCallBack(ClosedCallBackEvent e) {
        Map<String, Object> paramMap = new HashMap<>(2);
        // The key is read from the event's own view's page cache, which is where getControlKey
        // stores it.
        String workbenchKey = e.getView().getPageCache().get("key");
        paramMap.put("workbenchKey", workbenchKey);
        Map<String, Object> closedCallBackEventMap = new HashMap<>(3);
        closedCallBackEventMap.put("actionId", e.getActionId());
        closedCallBackEventMap.put("returnData", e.getReturnData());
        closedCallBackEventMap.put("pageId", e.getView().getPageId());
        paramMap.put("closedCallBackEvent", closedCallBackEventMap);
        Map<String, Object> arg = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                CLOUD_HRMP, APP_HROBS,
                I_WORKBENCH_ROUTE_SERVICE, CLOSED_CALLBACK,
                new Object[]{paramMap});
        sendDynamicFormAction(arg, e.getView());
    }

    /**
     * The service's result is passed to the client unchanged as the action's payload.
     */
    private void sendDynamicFormAction(Map<String, Object> arg, IFormView formView) {
        IClientViewProxy service = formView.getService(IClientViewProxy.class);
        service.addAction("sendDynamicFormAction", arg);
    }
}
