/*
 * Runs HRImport on a list view of hr_person and checks which start form it opens, the custom
 * parameters it passes, and what its close callback does to a list and to a plain form. setUp
 * registers the entity, a bill form config whose caption becomes ListName, and the importdata
 * operation. listView always has one selected row with main org 100. importOp builds the operation
 * metadata the way the host would, with a cusstartpage value and two pre-installed template files,
 * one of them disabled.
 */
package kd.bos.ext.hr.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListController;
import kd.bos.mvc.list.ListModel;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;

class HRImportTest {

    public static class PersonListPlugin extends AbstractFormPlugin {
    }

    /**
     * Class name the close callback is expected to add to the list show parameter's custom
     * plugins.
     */
    private static final String REFRESH_PLUGIN = "kd.bos.form.plugin.ImportRefreshListPlugin";

    @BeforeEach
    void setUp() {
        // Host registrations are static, so they are cleared before each test.
        Host.reset();
        MainEntityType type = new MainEntityType("hr_person");
        Host.registerEntityType(type);
        FormConfig config = new FormConfig();
        config.setEntityTypeId("hr_person");
        config.setModelType("bill");
        config.setCaption(new LocaleString("人员列表"));
        Host.registerFormConfig("hr_person", config);
        Host.operationTypes("hr_person").add("importdata");
    }

    private static ListView listView() {
        ListShowParameter sp = new ListShowParameter();
        sp.setFormId("bos_list");
        sp.setBillFormId("hr_person");
        sp.setBillTypeId("hr_person");
        sp.setServiceAppId("hrpi");
        ListView view = new ListView(sp);
        BillList list = new BillList();
        list.setKey("billlistap");
        list.setListModel(new ListModel(Host.entityType("hr_person")));
        ListSelectedRow row = new ListSelectedRow(1L);
        row.setMainOrgId(100L);
        list.getSelectedRows().add(row);
        view.addControl(list);
        view.addPlugIn(new PersonListPlugin());
        return view;
    }

    /**
     * cusstartpage is put into the JSON as given. An empty value keeps the default start form, and
     * any other value names the form to open instead.
     */
    private static HRImport importOp(ListView view, String cusstartpage) {
        HRImport op = new HRImport();
        op.setView(view);
        op.setEntityId("hr_person");
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("parameter", "{\"mainentityuniqueval\":\"billno\",\"cusstartpage\":\"" + cusstartpage
                + "\",\"plugins\":\"[{\\\"ClassName\\\":\\\"a.On\\\",\\\"Enabled\\\":true},"
                + "{\\\"ClassName\\\":\\\"b.Off\\\",\\\"Enabled\\\":false}]\"}");
        List<Map<String, Object>> files = new ArrayList<>();
        // preinsfiles sits beside parameter in the same map; only the enabled tpl1 should reach
        // PreInsFiles.
        files.add(file("tpl1", true));
        files.add(file("tpl2", false));
        parameter.put("preinsfiles", files);
        Map<String, Object> meta = new HashMap<>();
        meta.put("key", "importdata");
        meta.put("type", "importdata");
        meta.put("name", "引入");
        meta.put("parameter", parameter);
        op.initialize(meta);
        return op;
    }

    private static Map<String, Object> file(String name, boolean enabled) {
        Map<String, Object> f = new HashMap<>();
        f.put("name", name);
        f.put("enabled", enabled);
        return f;
    }

    @Test
    void importOpensTheStartPageAndRefreshesTheListOnClose() throws Exception {
        ListView view = listView();
        assertNull(importOp(view, "").invokeOperation());

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hies_importstart", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        Map<String, Object> p = shown.getCustomParams();
        assertEquals("billno", p.get("mainentityuniqueval"));
        // importPlugin lists the enabled operation plugins first and then the list view's plugins,
        // each followed by a comma, so b.Off is dropped.
        assertEquals("a.On," + PersonListPlugin.class.getName() + ",", p.get("importPlugin"));
        assertEquals("hr_person", p.get("formId"));
        assertEquals("人员列表", p.get("ListName"));
        assertEquals("hr_person", p.get("BillTypeId"));
        assertEquals("importdata", p.get("OperateKey"));
        // MainOrgIds is JSON of the selected rows' main orgs, so one row with org 100 gives [100].
        assertEquals("[100]", p.get("MainOrgIds"));
        assertEquals("引入", p.get("OperateName"));
        // The raw parameter entry itself is not passed on to the start form.
        assertFalse(p.containsKey("parameter"));
        // Disabled pre-installed files are left out.
        assertEquals(1, ((List<?>) p.get("PreInsFiles")).size());
        assertEquals("tpl1", ((Map<?, ?>) ((List<?>) p.get("PreInsFiles")).get(0)).get("name"));

        CloseCallBack cb = shown.getCloseCallBack();
        // The callback is rebuilt from its class name, so it cannot carry state from the
        // operation.
        ICloseCallBack target = (ICloseCallBack) Class.forName(cb.getClassName()).getConstructor().newInstance();
        target.closedCallBack(new ClosedCallBackEvent(new ListController(view), cb.getActionId(), null));
        // On a list controller the callback adds the refresh plugin, caches the show parameter and
        // queues the ImportRefreshDataCallBack client call.
        assertEquals(Arrays.asList(REFRESH_PLUGIN), view.getFormShowParameter().getCustPlugins());
        assertTrue(view.isShowParameterCached());
        assertEquals(Arrays.asList("ImportRefreshDataCallBack"), view.getClientCallBacks());

        // On a non-list form the same callback updates the view once instead.
        FormView form = new FormView(new FormShowParameter());
        target.closedCallBack(new ClosedCallBackEvent(new FormController(form), cb.getActionId(), null));
        assertEquals(1, form.getUpdatedKeys().size());
    }

    /**
     * Covers a null parameter and a parameter map holding only an empty preinsfiles list, with no
     * key or name in the metadata. Both still open the start form, and with no plugin list
     * importPlugin holds only the list view's plugin.
     */
    @Test
    void anOperationWithoutParametersStillOpensTheStartPage() {
        ListView view = listView();
        for (Object parameter : new Object[]{null, new HashMap<>(Collections.singletonMap("preinsfiles", new ArrayList<>()))}) {
            HRImport op = new HRImport();
            op.setView(view);
            op.setEntityId("hr_person");
            Map<String, Object> meta = new HashMap<>();
            meta.put("type", "importdata");
            meta.put("parameter", parameter);
            op.initialize(meta);
            op.invokeOperation();
        }
        // Both runs use the same view, so two forms are shown.
        assertEquals(2, view.getShownForms().size());
        assertEquals("hies_importstart", view.getShownForms().get(1).getFormId());
        assertEquals(PersonListPlugin.class.getName() + ",", view.getShownForms().get(0).getCustomParams().get("importPlugin"));
    }

    /**
     * multiEntities and multiEntiAppId on the list switch to the multi-template import start form
     * and are passed on. A non-empty cusstartpage takes precedence even while multiEntities is
     * still set on the view.
     */
    @Test
    void multiEntitiesAndACustomStartPageChooseTheForm() {
        ListView view = listView();
        view.getFormShowParameter().setCustomParam("multiEntities", "hr_person,hr_job");
        view.getFormShowParameter().setCustomParam("multiEntiAppId", "hrpi");
        importOp(view, "").invokeOperation();
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hies_multitplimptstart", shown.getFormId());
        assertEquals("hr_person,hr_job", shown.getCustomParams().get("multiEntities"));
        assertEquals("hrpi", shown.getCustomParams().get("multiEntiAppId"));

        importOp(view, "hr_mystart").invokeOperation();
        assertEquals("hr_mystart", view.getShownForms().get(1).getFormId());
    }
}
