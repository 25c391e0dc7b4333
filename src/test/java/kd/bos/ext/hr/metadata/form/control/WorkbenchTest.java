/*
 * Tests a workbench control, built from WorkbenchAp, that hands its work to the hrobs route
 * service. The handler stores each call's first argument under the method name. It answers
 * checkBrowserVersion with browserAnswer and every other method with a fixed reply map. The tests
 * check what the control sends to the service and what reaches the client and the view's
 * notifications.
 */
package kd.bos.ext.hr.metadata.form.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;

class WorkbenchTest {
    private FormView view;
    private Workbench workbench;
    /**
     * Answer for checkBrowserVersion: Boolean.TRUE makes binding show an error, and a string is
     * sent to the client as the page source.
     */
    private Object browserAnswer;
    private final Map<String, Object> received = new HashMap<>();
    /**
     * Sent back for every other method; the control passes it on as a sendDynamicFormAction.
     */
    private final Map<String, Object> reply = Collections.singletonMap("action", "open");

    @BeforeEach
    @SuppressWarnings("unchecked")
    void setUp() {
        Host.reset();
        Host.registerService("hrmp", "hrobs", "IWorkbenchRouteService", (method, args) -> {
            received.put(method, args[0]);
            return "checkBrowserVersion".equals(method) ? browserAnswer : reply;
        });
        view = new FormView(new FormShowParameter());
        WorkbenchAp ap = new WorkbenchAp();
        ap.setKey("wb");
        // The control comes from the ap's buildRuntimeControl, so its key wb is the ap's key.
        workbench = (Workbench) ap.buildRuntimeControl();
        view.addControl(workbench);
    }

    private Object[] lastCall() {
        List<Object[]> calls = view.getClientViewProxy().getCalls();
        return calls.get(calls.size() - 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    void bindShowsTheOldBrowserErrorOrSendsTheSource() {
        // The preview custom param set on the view must reach the service in the check parameters.
        browserAnswer = Boolean.TRUE;
        view.getFormShowParameter().setCustomParam("preview", false);
        workbench.bindData(new BindingContext(null));
        // A TRUE answer gives exactly one error notification and no client call.
        assertTrue(view.getNotifications().get(0).contains("浏览器版本较低"));
        assertEquals("error", view.getNotificationKinds().get(0));
        Map<String, Object> params = (Map<String, Object>) received.get("checkBrowserVersion");
        assertEquals(false, params.get("preview"));
        assertEquals("wb", params.get("workbenchKey"));
        assertEquals(view.getPageId(), params.get("pageId"));
        assertTrue(view.getClientViewProxy().getCalls().isEmpty());

        // A string answer is sent as the v property, and no new notification is added, so the
        // count stays 1.
        browserAnswer = "https://wb.example/page";
        workbench.bindData(new BindingContext(null));
        assertArrayEquals(new Object[]{"setFieldProperty", "wb", "v", "https://wb.example/page"}, lastCall());
        assertEquals(1, view.getNotifications().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void eventsAreForwardedToTheRouteServiceAndItsReplySentAsAction() {
        workbench.bindData(new BindingContext(null));
        workbench.setGlobalCustomParam(Collections.singletonMap("scene", 1));
        Map<String, Object> content = new HashMap<>();
        workbench.customEvent("page1", "evt", content);
        Map<String, Object> sent = (Map<String, Object>) received.get("customEvent");
        assertEquals("page1", sent.get("pageId"));
        assertEquals("wb", sent.get("workbenchKey"));
        assertEquals(Workbench.class.getName(), sent.get("pluginName"));
        // The global custom param reaches the service as JSON text under WB_GlobalCustomParams in
        // viewPageCacheMap: {scene=1} becomes {"scene":1}.
        assertEquals("{\"scene\":1}", ((Map<String, String>) sent.get("viewPageCacheMap")).get("WB_GlobalCustomParams"));
        // The service reply is passed on unchanged as a sendDynamicFormAction.
        assertArrayEquals(new Object[]{"addAction", "sendDynamicFormAction", reply}, lastCall());

        workbench.closedCallBack(new ClosedCallBackEvent(view, "act1", "data1"));
        Map<String, Object> closed = (Map<String, Object>) received.get("closedCallBack");
        assertEquals("wb", closed.get("workbenchKey"));
        Map<String, Object> event = (Map<String, Object>) closed.get("closedCallBackEvent");
        assertEquals("act1", event.get("actionId"));
        assertEquals("data1", event.get("returnData"));
        // The closed callback also adds an action, which makes two addAction calls across the two
        // events.
        assertEquals(2, view.getClientViewProxy().getCalls("addAction").size());

        // setPreview(false) asks for the browser version again and sends the answer as the src
        // property, not v.
        browserAnswer = "https://wb.example/preview";
        workbench.setPreview(false);
        assertArrayEquals(new Object[]{"setFieldProperty", "wb", "src", "https://wb.example/preview"}, lastCall());
    }
}
