/*
 * Tests the query F7 editors QueryEdit and MulQueryEdit on a form over the entity "bill", whose
 * field qf references the query entity hrpi_q, plus the QueryRefPropsEdit designer dialog. setUp
 * registers with Host the query type (id, number, name, and org joined to bd_org), matching
 * designer metadata QE1, form configs and three rows: A01 Alice, A02 Bob and B01 Carol. It then
 * builds a view holding the QueryEdit. Tests call the editor's click, lookup, showMore,
 * viewDetail, set-by-number, closed-callback, binding and filter methods, then read what the view
 * recorded: shown forms, client proxy calls, notifications and model values. mulQueryEdit()
 * replaces the view with one holding the multi-select editor.
 */
package kd.bos.ext.hr.metadata.edit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.IBasedataController;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.ext.hr.metadata.field.MulQueryField;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.standin.Host;

/** The query F7 editors on a form, and the designer dialog of a query field's properties. */
class QueryEditTest {
    private QueryEntityType queryType;
    private MainEntityType bill;
    private FormView view;
    private QueryEdit edit;

    /** A base data controller that limits lookups to numbers starting with A. */
    public static class AOnlyController implements IBasedataController {
        @Override
        public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent e) {
            // Appends a number-starts-with-A filter to the list filter parameter;
            // directEntryFiltersComeInOrder expects it as the last filter, with operator like.
            e.getListShowParameter().getListFilterParameter().getQFilters().add(new QFilter("number", "like", "A%"));
        }
    }

    /**
     * Sets the alias and display caption and returns the same property, so it can be passed
     * straight to addProperty.
     */
    private static <P extends DynamicProperty> P named(P prop, String alias, String caption) {
        prop.setAlias(alias);
        prop.setDisplayName(new LocaleString(caption));
        return prop;
    }

    @BeforeEach
    void setUp() {
        Host.reset();
        // Base data type bd_org, which the query joins through its org property.
        BasedataEntityType org = new BasedataEntityType("bd_org");
        org.addProperty(named(new TextProp("name"), "fname", "名称"));
        Host.registerEntityType(org);
        queryType = new QueryEntityType("hrpi_q");
        queryType.setEntityName("hrpi_main");
        queryType.setDisplayName(new LocaleString("人员查询"));
        // The id is registered as the simple primary key of the query type.
        LongProp id = new LongProp("id");
        id.setPrimaryKey(true);
        queryType.registerSimpleProperty(id);
        queryType.addProperty(named(new TextProp("number"), "fnumber", "编码"));
        queryType.addProperty(named(new TextProp("name"), "fname", "名称"));
        queryType.addProperty(named(new BasedataProp("org", "bd_org"), "forgid", "组织"));
        // Joins bd_org on org to id, which lets the select field "bd_org.name" resolve.
        queryType.getJoinEntitys().add(new JoinEntity("bd_org", "org", "id"));
        Host.registerEntityType(queryType);
        // Designer-side copy of the query with the same join and select fields; MulQueryField
        // resolves it through metadata id QE1, while QueryProp uses the number hrpi_q.
        QueryEntity queryEntity = new QueryEntity();
        queryEntity.setKey("hrpi_q");
        queryEntity.setEntityName("hrpi_main");
        queryEntity.getJoinEntitys().addAll(queryType.getJoinEntitys());
        for (String alias : new String[]{"number", "name", "bd_org.name"}) {
            queryType.getSelectFields().add(new QuerySelectField(alias, alias));
            queryEntity.getSelectFields().add(new QuerySelectField(alias, alias));
        }
        EntityMetadata meta = new EntityMetadata();
        meta.setId("QE1");
        meta.setKey("hrpi_q");
        meta.getItems().add(queryEntity);
        Host.registerMetadata(meta);
        // Caption and show type read when viewDetail opens a record; the detail caption joins this
        // caption to the record's name with a hyphen.
        FormConfig formConfig = new FormConfig();
        formConfig.setCaption(new LocaleString("人员"));
        formConfig.setViewShowType(ShowType.MainNewTabPage);
        Host.registerFormConfig("hrpi_q", formConfig);
        Host.registerListFormConfig("hrpi_q", new FormConfig());
        // A01 and A02 start with A0, and B01 does not, which the lookup tests rely on.
        addRow(1L, "A01", "Alice");
        addRow(2L, "A02", "Bob");
        addRow(3L, "B01", "Carol");

        bill = new MainEntityType("bill");
        // Single-select field qf on bill, referencing hrpi_q and displaying name.
        QueryProp prop = new QueryProp();
        prop.setName("qf");
        prop.setBaseEntityId("hrpi_q");
        prop.setDisplayProp("name");
        bill.addProperty(prop);
        edit = new QueryEdit();
        edit.setKey("qf");
        view = newView(edit);
    }

    private void addRow(long pk, String number, String name) {
        DynamicObject row = new DynamicObject(queryType);
        row.set("id", pk);
        row.set("number", number);
        row.set("name", name);
        Host.rows("hrpi_q").add(row);
    }

    private FormView newView(Control... controls) {
        // A fresh view and model, so nothing cached on an earlier view carries over.
        FormView formView = new FormView(new FormShowParameter());
        formView.setModel(new FormDataModel(bill));
        for (Control control : controls) {
            formView.addControl(control);
        }
        return formView;
    }

    /** A multi-select query field "mqf" built as the designer builds it, with its editor on a new view. */
    private MulQueryEdit mulQueryEdit() {
        MulQueryField field = new MulQueryField();
        field.setKey("mqf");
        field.setName(new LocaleString("人员多选"));
        // The base entity is given by metadata id QE1, not by the query number.
        field.setBaseEntityId("QE1");
        field.setDisplayProp("name");
        field.setEntityMetadata(new EntityMetadata());
        // The property is added to bill before newView builds the model, so the model already has
        // mqf.
        bill.addProperty((DynamicProperty) field.buildDynamicProperty());
        MulQueryEdit mulEdit = (MulQueryEdit) field.buildServerEditor();
        view = newView(mulEdit);
        return mulEdit;
    }

    private ListShowParameter clickList(QueryEdit queryEdit) {
        queryEdit.click();
        // The list form is taken as the last form the view showed.
        return (ListShowParameter) view.getShownForms().get(view.getShownForms().size() - 1);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> lookUp(String text) {
        // The argument list is the field key followed by the typed text.
        edit.getLookUpList(Arrays.asList("qf", text));
        List<Object[]> calls = view.getClientViewProxy().getCalls("invokeControlMethod");
        Object[] call = calls.get(calls.size() - 1);
        // Recorded call arguments: index 2 is the client method name, and index 3 is an argument
        // array whose first element is the result map.
        assertEquals("setLookUpListValue", call[2]);
        return (Map<String, Object>) ((Object[]) call[3])[0];
    }

    @Test
    void f7ListCarriesTheQueryKeysAndControllers() {
        // Controllers are given out of order, c2 with index 2 and then c1 with index 1; after a
        // lookup they sit on the query type sorted as c1, c2.
        edit.setBasedataControllers(new ArrayList<>(Arrays.asList(new Plugin("c2", 2), new Plugin("c1", 1))));
        ListShowParameter list = clickList(edit);
        assertEquals("hrcs_querylistf7", list.getFormId());
        assertEquals("list", list.getCustomParam("listmodel"));
        assertEquals("name", list.getCustomParam("nameKey"));
        assertEquals("number", list.getCustomParam("numberKey"));
        lookUp("A");
        assertEquals(Arrays.asList("c1", "c2"), queryType.getBasedataControllersProp().stream()
                .map(kd.bos.entity.plugin.Plugin::getClassName).collect(Collectors.toList()));
    }

    @Test
    void listFormFollowsPreciseTreeAndSpecialBillForms() {
        // Columns: precise flag, list model, bill form id, expected list form, expected listmodel.
        // Precise search turns listmodel into search, the two named bill forms choose their own
        // list forms, and tree mode uses the tree form id.
        Object[][] cases = {{true, "list", null, "hrcs_precisequerylistf7", "search"},
            {true, "list", "hrpi_depempf7querylist", "hrpi_personpreciselistf7", "search"},
            {false, "list", "hrpi_depempf7querylist", "hrpi_personquerylistf7", "list"},
            {false, "list", "soebs_cadrefilef7list", "soebs_mngorgtreelistf7", "list"},
            {true, "tree", "x_list", "x_tree", "search"}};
        for (Object[] c : cases) {
            edit.setPreciseSearch((Boolean) c[0]);
            edit.setListModel((String) c[1]);
            edit.setBillFormId((String) c[2]);
            edit.setTreeFormId("x_tree");
            ListShowParameter list = clickList(edit);
            assertEquals(c[3], list.getFormId());
            assertEquals(c[4], list.getCustomParam("listmodel"));
            // The bill form id defaults to the query number when none is set.
            assertEquals(c[2] == null ? "hrpi_q" : c[2], list.getBillFormId());
            assertEquals("tree".equals(c[1]) ? "cloudApp" : null, list.getCustomParam("treeType"));
        }
    }

    @Test
    void typeAheadSendsIdNumberAndNameOfTheMatches() {
        // A0 matches A01 and A02 only; each data row is [id, number, name], while columns are
        // listed as number, name, id.
        Map<String, Object> result = lookUp("A0");
        assertEquals(0, result.get("r"));
        assertEquals(Boolean.FALSE, result.get("next"));
        assertEquals(Arrays.asList("number", "name", "id"), ((List<?>) result.get("columns")).stream()
                .map(c -> ((kd.bos.entity.param.ShowColumn) c).getId()).collect(Collectors.toList()));
        List<?> data = (List<?>) result.get("data");
        assertArrayEquals(new Object[]{1L, "A01", "Alice"}, (Object[]) data.get(0));
        assertArrayEquals(new Object[]{2L, "A02", "Bob"}, (Object[]) data.get(1));
    }

    @Test
    void typeAheadPagesAndPreciseSearchMatchesWholeValues() {
        // A fuzzy search setting on number with page size 2; with it the lookup returns one row
        // and flags next.
        FuzzySearch setting = new FuzzySearch();
        kd.bos.data.ParameterHelper.addItem(setting, "number", "编码", 156.0F, true);
        setting.setPageSize(2);
        Host.billParams("hrpi_q").put("fuzzySearch", setting);
        Map<String, Object> full = lookUp("A0");
        assertEquals(Boolean.TRUE, full.get("next"));
        assertEquals(1, ((List<?>) full.get("data")).size());

        // Clears the parameter and the setting cached in the page cache under searchSetting plus
        // the query number, so the next lookup does not reuse it.
        Host.billParams("hrpi_q").clear();
        view.getPageCache().remove("searchSettinghrpi_q");
        edit.setPreciseSearch(true);
        // Precise search matches whole values only, so A0 finds nothing.
        assertTrue(((List<?>) lookUp("A0").get("data")).isEmpty());
        // A new editor and view, so nothing cached from the earlier lookups is reused; Bob equals
        // a whole name exactly and yields row id 2.
        edit = new QueryEdit();
        edit.setKey("qf");
        edit.setPreciseSearch(true);
        view = newView(edit);
        List<?> data = (List<?>) lookUp("Bob").get("data");
        assertEquals(1, data.size());
        assertEquals(2L, ((Object[]) data.get(0))[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    void showMoreOpensTheListWithTheTypedValue() {
        edit.showMore("A0");
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        // The typed text is passed under a fixed search key, and no search fields are named.
        Map<String, List<Object>> values = list.getCustomParam("searchValueMap");
        assertEquals(Collections.singletonList("A0"), values.get("quanbu_id_6ab82085_7ef3_4a6d_9ad9_b02e54bfb06f"));
        assertTrue(((List<String>) list.getCustomParam("searchFields")).isEmpty());
    }

    @Test
    void viewDetailOpensTheRecordOrItsOpenPage() {
        Map<String, Object> args = new HashMap<>();
        args.put("rowKey", 0);
        // With qf empty, viewDetail only posts a notification and opens nothing.
        edit.viewDetail(args);
        assertEquals(Collections.singletonList("请先输入基础资料。"), view.getNotifications());

        // With pk 2 set, the record opens on the query's entity name hrpi_main in view status,
        // with page id equal to this view's page id followed by the pk.
        view.getModel().setValue("qf", 2L);
        edit.viewDetail(args);
        BillShowParameter detail = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("hrpi_main", detail.getFormId());
        assertEquals("2", detail.getPkId());
        assertEquals(BillOperationStatus.VIEW, detail.getBillStatus());
        assertEquals("人员-Bob", detail.getCaption());
        assertEquals("tabap", detail.getOpenStyle().getTargetKey());
        assertEquals(view.getPageId() + "2", detail.getPageId());

        // Once a view with that page id exists and mainPageId points to a registered view with tab
        // _submaintab_, no new form is shown; the tab switches to the open page instead.
        FormShowParameter openParameter = new FormShowParameter();
        openParameter.setPageId(view.getPageId() + "2");
        Host.registerView(new FormView(openParameter));
        FormShowParameter mainParameter = new FormShowParameter();
        mainParameter.setPageId("main");
        Tab tab = new Tab();
        tab.setKey("_submaintab_");
        Host.registerView(newViewOf(mainParameter, tab));
        view.getFormShowParameter().setCustomParam("mainPageId", "main");
        edit.viewDetail(args);
        assertEquals(1, view.getShownForms().size());
        assertEquals(view.getPageId() + "2", tab.getCurrentTab());
    }

    private FormView newViewOf(FormShowParameter parameter, Control control) {
        FormView formView = new FormView(parameter);
        formView.addControl(control);
        return formView;
    }

    @Test
    void setByNumberOrNameNeedsExactlyOneMatch() {
        // A number (A02) or a name (Carol) sets the value when exactly one row matches.
        edit.setItemValueByHRNumber("A02", 0, new ArrayList<>());
        assertEquals(2L, ((DynamicObject) view.getModel().getValue("qf")).getPkValue());
        edit.setItemValueByHRNumber("Carol", 0, new ArrayList<>());
        assertEquals(3L, ((DynamicObject) view.getModel().getValue("qf")).getPkValue());
        // Now two rows are named Alice, so setting Alice clears the field, as does the unmatched
        // Z9.
        addRow(4L, "A03", "Alice");
        edit.setItemValueByHRNumber("Alice", 0, new ArrayList<>());
        assertNull(view.getModel().getValue("qf"));
        edit.setItemValueByHRNumber("Z9", 0, new ArrayList<>());
        assertNull(view.getModel().getValue("qf"));

        MulQueryEdit mulEdit = mulQueryEdit();
        // Items split on the full-width semicolon and the comma; B01 and A01 are kept in that
        // order and Z9 is dropped. Then one ambiguous item (Alice) or one missing item (Z9)
        // empties the field.
        mulEdit.setItemValueByHRNumber("B01；A01,Z9", 0, new ArrayList<>());
        assertEquals(Arrays.asList(3L, 1L), ids(view.getModel().getValue("mqf")));
        mulEdit.setItemValueByHRNumber("Alice", 0, new ArrayList<>());
        assertTrue(ids(view.getModel().getValue("mqf")).isEmpty());
        mulEdit.setItemValueByHRNumber("Z9", 0, new ArrayList<>());
        assertTrue(ids(view.getModel().getValue("mqf")).isEmpty());
    }

    private static List<Object> ids(Object value) {
        // Multi-select rows hold the referenced pk in fbasedataid_id.
        return ((DynamicObjectCollection) value).stream().map(r -> r.get("fbasedataid_id")).collect(Collectors.toList());
    }

    @Test
    void closingTheListInAnEntryRebindsItsGridOnce() {
        EntryType entry = new EntryType("entry");
        QueryProp prop = new QueryProp();
        prop.setName("eqf");
        prop.setBaseEntityId("hrpi_q");
        prop.setDisplayProp("name");
        entry.addProperty(prop);
        bill.addProperty(new EntryProp("entry", entry));
        QueryEdit entryEdit = new QueryEdit();
        entryEdit.setKey("eqf");
        EntryGrid grid = new EntryGrid();
        grid.setKey("entry");
        view = newView(entryEdit, grid);
        // One entry row exists, so the selection lands on row 0.
        view.getModel().createNewEntryRow("entry");
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(2L));
        // Closing with pk 2 selected writes row 0, binds the grid exactly once with the data
        // entity, and leaves cell updates enabled.
        entryEdit.closedCallBack(new ClosedCallBackEvent(view, "eqf", rows));
        assertEquals(2L, ((DynamicObject) view.getModel().getValue("eqf", 0)).getPkValue());
        assertEquals(1, grid.getBindings().size());
        assertEquals(view.getModel().getDataEntity(), grid.getBindings().get(0).getDataEntity());
        assertFalse(grid.isStopUpdateCell());
    }

    @Test
    @SuppressWarnings("unchecked")
    void multiSelectBindsEachItemAndLetsListenersOverrideTheText() {
        MulQueryEdit mulEdit = mulQueryEdit();
        // Pks keep the order they were set in, 2 then 1.
        view.getModel().setValue("mqf", new Object[]{2L, 1L});
        assertEquals(Arrays.asList(2L, 1L), Arrays.asList(mulEdit.getPkIds()));
        // Each binding value is [pk, name, number].
        List<Object[]> values = (List<Object[]>) mulEdit.getBindingValue(new kd.bos.form.BindingContext(view.getModel().getDataEntity()));
        assertArrayEquals(new Object[]{2L, "Bob", "A02"}, values.get(0));
        assertArrayEquals(new Object[]{1L, "Alice", "A01"}, values.get(1));
        mulEdit.addBasedataEditListener(new kd.bos.form.field.events.BasedataEditListener() {
            @Override
            public void afterBindingData(kd.bos.form.field.events.AfterBindingDataEvent evt) {
                // The listener's display text replaces the name in the binding value.
                evt.setDisplayProp("shown");
            }
        });
        values = (List<Object[]>) mulEdit.getBindingValue(new kd.bos.form.BindingContext(view.getModel().getDataEntity()));
        assertEquals("shown", values.get(0)[1]);
    }

    @Test
    void directEntryFiltersComeInOrder() {
        RequestContext context = new RequestContext();
        context.setUserId("7");
        RequestContext.set(context);
        MulQueryEdit mulEdit = mulQueryEdit();
        // The form's entity type id "bill" is the entity passed to the permission service.
        view.getFormShowParameter().getFormConfig().setEntityTypeId("bill");
        QFilter configured = new QFilter("name", "!=", "x");
        mulEdit.setQFilters(new ArrayList<>(Collections.singletonList(configured)));
        ((kd.bos.ext.hr.metadata.prop.MulQueryProp) view.getModel().getProperty("mqf"))
                .setFilter(new QFilter("number", "!=", "y").toSerializedString());
        QFilter permission = new QFilter("id", ">", 0);
        Host.dataPermFilters("hrpi_q").add(permission);
        QFilter rule = new QFilter("id", "<", 9);
        // Returns the rule only for user 7, entity bill and property mqf.
        Host.registerServiceImpl(PermissionService.class, (user, app, entity, prop, item) ->
                user == 7L && "bill".equals(entity) && "mqf".equals(prop) ? rule : null);
        kd.bos.entity.plugin.Plugin controller = new kd.bos.entity.plugin.Plugin(AOnlyController.class.getName());
        queryType.setBasedataControllersProp(Collections.singletonList(controller));
        List<QFilter> filters = mulEdit.getOtherFilters();
        // Expected order: configured filters, the property's own filter, data permission, the
        // permission service rule, then controller filters.
        assertEquals(5, filters.size());
        assertEquals(configured, filters.get(0));
        assertEquals("number", filters.get(1).getProperty());
        assertEquals(permission, filters.get(2));
        assertEquals(rule, filters.get(3));
        assertEquals("like", filters.get(4).getCP());
    }

    @Test
    void designerDialogListsTheQueryFieldsAndRemovesChosenOnes() {
        EntryType entry = new EntryType("ftargetprops");
        entry.addProperty(new TextProp("ftname"));
        entry.addProperty(new TextProp("ftdisplayname"));
        MainEntityType dialogType = new MainEntityType("refprops");
        dialogType.addProperty(new EntryProp("ftargetprops", entry));
        TreeView tree = new TreeView();
        tree.setKey("FieldTree");
        EntryGrid grid = new EntryGrid();
        grid.setKey("ftargetprops");
        FormShowParameter parameter = new FormShowParameter();
        // The context carries the field's type and base entity QE1, and the value carries the
        // already chosen names number and org.name.
        Map<String, Object> fieldMap = new HashMap<>();
        fieldMap.put("_Type_", MulQueryField.class.getName());
        fieldMap.put("BaseEntityId", "QE1");
        parameter.setCustomParam("context", Collections.singletonList(Collections.singletonList(fieldMap)));
        parameter.setCustomParam("value", Arrays.asList(Collections.singletonMap("Name", "number"),
                Collections.singletonMap("Name", "org.name")));
        FormView dialog = newViewOf(parameter, tree);
        dialog.addControl(grid);
        dialog.setModel(new FormDataModel(dialogType));
        QueryRefPropsEdit plugin = new QueryRefPropsEdit();
        dialog.addPlugIn(plugin);

        // Builds the tree rooted at hrpi_q, checks the chosen names and fills one row per name;
        // row 1's display name combines the join caption, the field caption and the key.
        plugin.afterCreateNewData(new EventObject(dialog));
        assertEquals("hrpi_q", tree.getNodes().get(0).getId());
        assertEquals(Arrays.asList("number", "org.name"), new ArrayList<>(tree.getCheckedNodeIds()));
        assertEquals("组织.名称(name)", dialog.getModel().getValue("ftdisplayname", 1));

        // Double-clicking the selected row 0 (number) removes it from the checked nodes and from
        // the checkNodes page cache entry, which is stored as JSON.
        grid.getEntryState().setSelectedRows(new int[]{0});
        plugin.entryRowDoubleClick(new kd.bos.form.control.events.RowClickEvent(grid, 0));
        assertEquals(Collections.singletonList("org.name"), new ArrayList<>(tree.getCheckedNodeIds()));
        assertEquals("[\"org.name\"]", dialog.getPageCache().get("checkNodes"));
        Control ok = new Control();
        ok.setKey("btnok");
        // The OK button returns the remaining names as maps keyed Name and closes the dialog.
        plugin.click(new EventObject(ok));
        assertEquals("org.name", ((List<Map<String, Object>>) dialog.getReturnData()).get(0).get("Name"));
        assertTrue(dialog.isClosed());
    }
}
