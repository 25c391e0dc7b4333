/*
 * Drives HRExport, through a product subclass, against list and bill views registered in Host.
 * Each test checks the form the export opens, the custom parameters and page-cache entries it
 * writes, or the tip it gives instead. setUp registers hr_person with a billno field, a bill form
 * config, the export operation and three stored rows, so an unselected list export counts 3. Each
 * test builds a view, runs export(view).invokeOperation() and reads the view's shown forms or
 * notifications. Two tests then call close to replay the close callback and check the refresh or
 * update it causes.
 */
package kd.bos.ext.hr.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListController;
import kd.bos.mvc.list.ListModel;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Host;

class HRExportTest {

    /** A product's export operation, as the host creates it by class name. */
    public static class PersonExport extends HRExport {
        /**
         * Its value comes back as the exportModle custom parameter of the opened form.
         */
        @Override
        protected String getExportModule() {
            return "hr_person_export";
        }

        /**
         * Comes back as the OprCategory custom parameter.
         */
        @Override
        protected String getOprCategory() {
            return "person";
        }
    }

    public static class PersonListPlugin extends AbstractFormPlugin {
    }

    /**
     * The plugins value is itself a JSON string with one enabled and one disabled plugin, so only
     * a.Enabled should reach opPlugins. The first test compares this whole string with the cached
     * ExportParameter, so both must change together.
     */
    private static final String PARAM = "{\"mainentityuniqueval\":\"billno\",\"plugins\":"
            + "\"[{\\\"ClassName\\\":\\\"a.Enabled\\\",\\\"Enabled\\\":true},{\\\"ClassName\\\":\\\"b.Off\\\",\\\"Enabled\\\":false}]\"}";

    /**
     * Built fresh in setUp for every test and shared with listView, so the list model and the
     * stored rows use the same type.
     */
    private MainEntityType type;

    @BeforeEach
    void setUp() {
        // Host registrations live in static state, so they are cleared first; otherwise entries
        // from one test, such as the query entity, would remain for the next.
        Host.reset();
        RequestContext.set(new RequestContext());
        type = new MainEntityType("hr_person");
        type.setDisplayName(new LocaleString("人员"));
        type.addProperty(new TextProp("billno"));
        Host.registerEntityType(type);
        Host.registerFormConfig("hr_person", config("hr_person", "bill"));
        Host.operationTypes("hr_person").add("export");
        // Three stored rows: this is the count an unselected export-all reports when it counts
        // from the bill list.
        for (int i = 0; i < 3; i++) {
            Host.rows("hr_person").add(new DynamicObject(type));
        }
    }

    /**
     * modelType "bill" marks a bill form; the query-entity case registers a "list" config over a
     * query entity instead.
     */
    private static FormConfig config(String entity, String modelType) {
        FormConfig config = new FormConfig();
        config.setEntityTypeId(entity);
        config.setModelType(modelType);
        config.setCaption(new LocaleString("人员列表"));
        return config;
    }

    /**
     * Each given key becomes a selected row with main org 100, so two keys cache MainOrgIds as
     * [100,100]. PersonListPlugin is added so its class name shows up in listPlugins.
     */
    private ListView listView(Object... selectedPks) {
        ListShowParameter sp = new ListShowParameter();
        sp.setFormId("bos_list");
        sp.setBillFormId("hr_person");
        sp.setBillTypeId("hr_person");
        sp.setCaption("人员列表");
        sp.setServiceAppId("hrpi");
        ListView view = new ListView(sp);
        BillList list = new BillList();
        // The key billlistap also prefixes the billlistap_dc page-cache entry read in the
        // query-entity case.
        list.setKey("billlistap");
        list.setListModel(new ListModel(type));
        for (Object pk : selectedPks) {
            ListSelectedRow row = new ListSelectedRow(pk);
            row.setMainOrgId(100L);
            list.getSelectedRows().add(row);
        }
        view.addControl(list);
        view.addPlugIn(new PersonListPlugin());
        return view;
    }

    /**
     * Initializes the operation from metadata the way the host does, with key, type, name,
     * permission and a parameter map whose "parameter" entry is PARAM. The name comes back as
     * OperateName in the page cache.
     */
    private static HRExport export(FormView view) {
        HRExport op = new PersonExport();
        op.setView(view);
        op.setEntityId("hr_person");
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("parameter", PARAM);
        Map<String, Object> meta = new HashMap<>();
        meta.put("key", "export");
        meta.put("type", "export");
        meta.put("name", "导出");
        meta.put("permission", "4730fc9f000003ae");
        meta.put("parameter", parameter);
        op.initialize(meta);
        return op;
    }

    /** What the host does when the opened form closes: calls its close callback by class name. */
    private static void close(FormShowParameter shown, Object controller) throws Exception {
        CloseCallBack cb = shown.getCloseCallBack();
        // List and bill exports both register the callback under the action id listoperation, and
        // the test fails early if that changes.
        assertEquals("listoperation", cb.getActionId());
        // A new instance is made from the stored class name, so the callback class needs a public
        // no-argument constructor and holds no state from the export object.
        ICloseCallBack target = (ICloseCallBack) Class.forName(cb.getClassName()).getConstructor().newInstance();
        target.closedCallBack(new ClosedCallBackEvent(controller, cb.getActionId(), null));
    }

    /**
     * Two selected rows give the Select export type and a count of 2 in the content. The %1$s
     * placeholder is left unfilled, and the display name is passed separately as displayName.
     */
    @Test
    void exportOfSelectedListRowsOpensTheExportFormAndRefreshesTheListOnClose() throws Exception {
        ListView view = listView(1L, 2L);
        // invokeOperation returns null; its effects show only as the shown form and the page-cache
        // entries.
        assertNull(export(view).invokeOperation());

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hies_exportplugin", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        Map<String, Object> p = shown.getCustomParams();
        assertEquals("当前操作将导出2张%1$s，确认要继续吗？", p.get("content"));
        assertEquals("人员", p.get("displayName"));
        assertEquals("hr_person", p.get("formId"));
        assertNull(p.get("queryEntityId"));
        assertEquals("Select", p.get("exportType"));
        assertEquals("hr_person_export", p.get("exportModle"));
        assertEquals("person", p.get("OprCategory"));
        assertEquals("billno", p.get("mainentityuniqueval"));
        // Only enabled plugins are kept, each followed by a comma, so a.Enabled plus the disabled
        // b.Off gives "a.Enabled,".
        assertEquals("a.Enabled,", p.get("opPlugins"));
        // listPlugins instead holds the list view's one plugin class name, with no trailing comma.
        assertEquals(PersonListPlugin.class.getName(), p.get("listPlugins"));
        assertEquals("人员列表", p.get("entityname"));
        assertEquals(false, p.get("isBillViewExport"));
        assertEquals(view.getPageId(), p.get("pageId"));
        assertEquals("hrpi", p.get("ServiceAppId"));
        // These four entries go to the list view's page cache, not to the custom parameters.
        assertEquals("hr_person", view.getPageCache().get("BillFormId"));
        assertEquals("[100,100]", view.getPageCache().get("MainOrgIds"));
        assertEquals("导出", view.getPageCache().get("OperateName"));
        // ExportParameter is cached as JSON of the operation's parameter map, so its parameter
        // entry parses back to PARAM unchanged.
        assertEquals(PARAM, ((Map<?, ?>) com.alibaba.fastjson.JSON.parseObject(
                view.getPageCache().get("ExportParameter"))).get("parameter"));

        // Given a ListController, the callback refreshes the list view exactly once.
        close(shown, new ListController(view));
        assertEquals(1, view.getRefreshCount());
    }

    /**
     * With no selection and the export-all user option, the count comes from the three stored rows
     * and the type becomes Filter. The second half registers a list config over a query entity.
     * The count then comes from the billlistap_dc cache entry (5, not 3), formId stays the main
     * entity and queryEntityId names the query.
     */
    @Test
    void withoutSelectionTheWholeListIsCountedFromTheBillListOrTheListCache() {
        ListUserOption option = new ListUserOption();
        option.setDefaultExportListAll(true);
        ListView view = listView();
        ((ListShowParameter) view.getFormShowParameter()).setListUserOption(option);
        export(view).invokeOperation();
        Map<String, Object> p = view.getShownForms().get(0).getCustomParams();
        assertEquals("当前操作将导出3张%1$s，确认要继续吗？", p.get("content"));
        assertEquals("Filter", p.get("exportType"));

        // A list form over a query entity: the count the list cached, the query's main entity.
        QueryEntityType query = new QueryEntityType("hr_personquery");
        query.setMainEntityType(type);
        Host.registerEntityType(query);
        // Registering hr_person again replaces the bill config from setUp for the rest of this
        // test.
        Host.registerFormConfig("hr_person", config("hr_personquery", "list"));
        view = listView();
        ((ListShowParameter) view.getFormShowParameter()).setListUserOption(option);
        view.getPageCache().put("billlistap_dc", "5");
        export(view).invokeOperation();
        p = view.getShownForms().get(0).getCustomParams();
        assertEquals("当前操作将导出5张%1$s，确认要继续吗？", p.get("content"));
        assertEquals("hr_person", p.get("formId"));
        assertEquals("hr_personquery", p.get("queryEntityId"));
    }

    /**
     * No selection and no export-all option leave nothing to export, even with three stored rows,
     * so no form opens and a single tip is shown.
     */
    @Test
    void nothingToExportGivesATip() {
        ListView view = listView();
        export(view).invokeOperation();
        assertTrue(view.getShownForms().isEmpty());
        assertEquals(Arrays.asList("暂无数据可以导出。"), view.getNotifications());
    }

    @Test
    void moreRowsThanTheConfiguredMaximumGiveATip() {
        // The maximum comes from this system property; with 1, two selected rows exceed it. The
        // finally block clears it so other tests keep the default limit.
        System.setProperty("hr.hies.maxExportCount", "1");
        try {
            ListView view = listView(1L, 2L);
            export(view).invokeOperation();
            assertTrue(view.getShownForms().isEmpty());
            assertEquals(Arrays.asList("暂不支持超1条数据导出，您可缩小数据查询范围后重试。"), view.getNotifications());
        } finally {
            System.clearProperty("hr.hies.maxExportCount");
        }
    }

    /**
     * A multiEntities custom parameter on the list switches to the multi-template export form and
     * passes the entity list through unchanged.
     */
    @Test
    void multiEntitiesOpenTheMultiTemplateExport() {
        ListView view = listView(1L);
        view.getFormShowParameter().setCustomParam("multiEntities", "hr_person,hr_job");
        export(view).invokeOperation();
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hies_multitplexport", shown.getFormId());
        assertEquals("hr_person,hr_job", shown.getCustomParams().get("multiEntities"));
    }

    /**
     * A bill not loaded from the database gets the save tip and no form. Once marked as loaded and
     * then changed, the export opens the export form with an unsaved-changes confirmation,
     * isBillViewExport true and the Filter type, and caches the entity number as EntityNumber.
     */
    @Test
    void billExportNeedsASavedBillAndUpdatesTheBillOnClose() throws Exception {
        BillShowParameter sp = new BillShowParameter();
        sp.setFormId("hr_person");
        sp.setCaption("人员");
        BillView view = new BillView(sp);
        view.setModel(new FormDataModel(type));
        export(view).invokeOperation();
        assertEquals(Arrays.asList("请保存后再导出。"), view.getNotifications());
        assertTrue(view.getShownForms().isEmpty());

        // Marks the bill as loaded from the database; the setValue after it then changes it.
        view.getModel().getDataEntity().getDataEntityState().setFromDatabase(true);
        view.getModel().setValue("billno", "P-1");
        export(view).invokeOperation();
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hies_exportplugin", shown.getFormId());
        Map<String, Object> p = shown.getCustomParams();
        assertEquals("当前人员修改后未保存，确认是否导出?", p.get("content"));
        assertEquals(true, p.get("isBillViewExport"));
        assertEquals("Filter", p.get("exportType"));
        assertEquals("hr_person", view.getPageCache().get("EntityNumber"));

        close(shown, new FormController(view));
        // Given a FormController, the callback updates the view once, with a null key.
        assertEquals(Arrays.asList((String) null), view.getUpdatedKeys());
    }
}
