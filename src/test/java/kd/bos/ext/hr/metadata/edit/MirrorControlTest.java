/*
 * Tests the mirror control, which copies field values from matching "hr_src" records into the
 * "hr_target" form, matching them on a join field. setUp builds both the designer metadata (item
 * ids such as t_name) and the runtime entity types (property keys such as name_mir), registers
 * four source rows with Host, and opens a view on a target model. Each test builds a MirrorControl
 * with control() and binds it through plugin(), which yields the loader plug-in the control
 * registered on the show parameter. The test then calls that plug-in's clientCallBack or
 * propertyChanged and checks the target model. Host state is shared by every test, so setUp resets
 * it first.
 */
package kd.bos.ext.hr.metadata.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.metadata.plugin.mirror.LoadMirrorDataFormPlugin;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;

class MirrorControlTest {
    /**
     * Field pairs as JSON, where mirId is a target metadata item id and srcId is a source item id;
     * through setUp's metadata, t_name/s_name resolve to name_mir/name and t_dept/s_dept resolve
     * to dept_mir/dept.
     */
    private static final String MAIN_FIELDS = "[{\"mirId\":\"t_name\",\"srcId\":\"s_name\"},{\"mirId\":\"t_dept\",\"srcId\":\"s_dept\"}]";
    private FormView view;
    private FormDataModel model;
    /**
     * The only bd_dept row (id 11); every source row except Bob's references it, so tests can
     * compare a copied base data value against it.
     */
    private DynamicObject dept;

    @BeforeEach
    void setUp() {
        // Clears everything registered through Host, so types, metadata and rows from an earlier
        // test cannot leak into this one.
        Host.reset();
        RequestContext context = new RequestContext();
        context.setTenantId("t1");
        RequestContext.set(context);
        // The control is configured with item ids while the model is read by property keys, so
        // each item's key here must equal a property name on the runtime type built below.
        EntityMetadata target = meta("TGT", "hr_target");
        text(target, null, "t_name:name_mir", "t_pk:mirdataid", "t_emp:empid");
        add(target, basedata("bd_dept"), "t_dept", "dept_mir", null);
        add(target, basedata("bd_emp"), "t_boss", "boss", null);
        // The entry item TE has parent TGT, and the text items created next carry parent TE, which
        // places them inside the entry.
        add(target, new EntryEntity(), "TE", "entry_mir", "TGT");
        text(target, "TE", "te_name:ename", "te_pk:entrymirdataid");
        EntityMetadata src = meta("SRC", "hr_src");
        text(src, null, "s_name:name", "s_emp:empid");
        add(src, basedata("bd_dept"), "s_dept", "dept", null);
        add(src, basedata("bd_emp"), "s_boss", "boss", null);

        // Runtime target type; its property names repeat the metadata keys above, otherwise copied
        // values would land on no property.
        MainEntityType tgt = type(new MainEntityType("hr_target"), "name_mir", "empid");
        tgt.addProperty(new LongProp("mirdataid"));
        tgt.addProperty(new BasedataProp("dept_mir", "bd_dept"));
        tgt.addProperty(new BasedataProp("boss", "bd_emp"));
        EntryType entry = type(new EntryType("entry_mir"), "ename");
        entry.addProperty(new LongProp("entrymirdataid"));
        tgt.addProperty(new EntryProp("entry_mir", entry));
        Host.registerEntityType(tgt);
        MainEntityType srcType = type(new MainEntityType("hr_src"), "name", "empid");
        srcType.addProperty(new BasedataProp("dept", "bd_dept"));
        srcType.addProperty(new BasedataProp("boss", "bd_emp"));
        Host.registerEntityType(srcType);

        // row() also adds bd_ rows to Host, and src() reads Host.rows("bd_dept").get(0), so dept
        // must exist before any source row is built.
        dept = row(type(new MainEntityType("bd_dept")), 11L);
        DynamicObject boss7 = row(type(new MainEntityType("bd_emp")), 7L);
        DynamicObject boss8 = row(boss7.getDataEntityType(), 8L);
        // Join values: Ann(1), Bob(2) and Dan(4) have E1, Cid(3) has E2. So E2 matches one record,
        // E1 matches three and E9 matches none; Ann's boss is 7 and everyone else's is 8.
        Host.rows("hr_src").addAll(Arrays.asList(src(srcType, 1L, "Ann", "E1", boss7), src(srcType, 2L, "Bob", "E1", boss8),
                src(srcType, 3L, "Cid", "E2", boss8), src(srcType, 4L, "Dan", "E1", boss8)));

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hr_target");
        view = new FormView(parameter);
        // The model is built over the runtime type tgt, so reads and writes use keys like name_mir
        // and empid.
        model = new FormDataModel(tgt);
        view.setModel(model);
    }

    @Test
    void bindDataRegistersKeyDelayedCallbackInDefinitionOrderAndLoaderPlugin() {
        MirrorControl off = control("m0", "mainentity", MAIN_FIELDS, "t_pk");
        // With loading disabled, binding this control adds no callback, no key and no plug-in.
        off.setLoadMirDataEnabled(false);
        MirrorControl first = control("m1", "mainentity", MAIN_FIELDS, "t_pk");
        MirrorControl second = control("m2", "entry", "[]", "te_pk");

        off.bindData(null);
        first.bindData(null);
        second.bindData(null);
        // Binding m1 a second time adds a second callback entry, but the key list still holds m1
        // only once.
        first.bindData(null);

        // Each entry reads key:delay; the mainentity control asks for delay 0 and the entry
        // control for 200, in bind order.
        assertEquals(Arrays.asList("m1:0", "m2:200", "m1:0"), view.getClientCallBacksWithDelay().stream()
                .map(c -> c[0] + ":" + c[1]).collect(Collectors.toList()));
        assertEquals(Arrays.asList("m1", "m2"),
                view.getClientViewProxy().getControlMetaState("mirrorcontrol.state").get("keys"));
        // Binding adds the loader plug-in class to the custom plug-ins and marks the show
        // parameter as cached.
        assertTrue(view.getFormShowParameter().getCustPlugins().contains(LoadMirrorDataFormPlugin.class.getName()));
        assertTrue(view.isShowParameterCached());
    }

    @Test
    void newRecordCallbackRebuildsEntryRowsFromMatchedSourceRecords() throws Exception {
        MirrorControl control = control("m1", "entry", "[{\"mirId\":\"te_name\",\"srcId\":\"s_name\"}]", "te_pk");
        FilterCondition filter = new FilterCondition();
        // Excludes Bob, so of the three E1 records only Ann(1) and Dan(4) remain.
        filter.getFilterRow().add(new SimpleFilterRow("name", "!=", "Bob"));
        control.setFilterCondition(filter);
        model.setValue("empid", "E1");
        // An existing entry row shows that the callback replaces rows rather than appending to
        // them.
        model.setValue("ename", "old", model.createNewEntryRow("entry_mir"));
        AbstractFormPlugin plugin = plugin(control);

        // In EDIT status the callback leaves the entry alone, so the single old row remains.
        view.getFormShowParameter().setStatus(OperationStatus.EDIT);
        plugin.clientCallBack(new ClientCallBackEvent(view, "m1"));
        assertEquals(1, model.getEntryRowCount("entry_mir"));

        // In ADDNEW status the entry is rebuilt from the matches in source order; te_pk resolves
        // to entrymirdataid, which receives each source id.
        view.getFormShowParameter().setStatus(OperationStatus.ADDNEW);
        plugin.clientCallBack(new ClientCallBackEvent(view, "m1"));
        List<DynamicObject> rows = model.getEntryEntity("entry_mir");
        assertEquals(Arrays.asList("Ann", "Dan"), rows.stream().map(r -> r.getString("ename")).collect(Collectors.toList()));
        assertEquals(Arrays.asList(1L, 4L), rows.stream().map(r -> r.get("entrymirdataid")).collect(Collectors.toList()));
        assertTrue(view.getUpdatedKeys().contains("entry_mir"));
    }

    @Test
    void joinFieldChangeCopiesOneRecordClearsOnNoneAndRefusesTwo() throws Exception {
        MirrorControl control = control("m1", "mainentity", MAIN_FIELDS, "t_pk");
        AbstractFormPlugin plugin = plugin(control);

        // E2 matches only Cid, so the name, the dept row and the source id 3 are copied; t_pk
        // resolves to mirdataid, which takes the id.
        change(plugin, "empid", "E2");
        assertEquals(Arrays.asList("Cid", dept, 3L), values("name_mir", "dept_mir", "mirdataid"));

        // E9 matches nothing, so every mirrored field and the pk field are cleared.
        change(plugin, "empid", "E9");
        assertEquals(Arrays.asList(null, null, null), values("name_mir", "dept_mir", "mirdataid"));

        model.setValue("name_mir", "stale");
        // E1 matches three records, so the change is refused with an exception whose message names
        // the control key m1. The stale value was cleared before the throw.
        KDBizException e = assertThrows(KDBizException.class, () -> change(plugin, "empid", "E1"));
        assertTrue(e.getMessage().contains("1条") && e.getMessage().contains("m1"), e.getMessage());
        assertNull(model.getValue("name_mir"));

        // Only a warning remains (the mirror field is gone), so no field pair survives validation.
        control.setMirrorFields("[{\"mirId\":\"t_gone\",\"srcId\":\"s_name\"}]");
        // The pk holds 5 first, to show it is still cleared when the only field pair is invalid.
        model.setValue("mirdataid", 5L);
        e = assertThrows(KDBizException.class, () -> change(plugin, "empid", "E1"));
        assertTrue(e.getMessage().contains("1条"), e.getMessage());
        assertNull(model.getValue("mirdataid"));
    }

    @Test
    void baseDataJoinValueFiltersByTheReferencedRecordsKey() throws Exception {
        MirrorControl control = control("m1", "mainentity", MAIN_FIELDS, "t_pk");
        control.setLeftJoinField("boss");
        control.setRightJoinField("boss");
        AbstractFormPlugin plugin = plugin(control);

        // The join value is base data id 7; the lookup compares it with the id of each source
        // row's boss, so only Ann matches, giving pk 1.
        change(plugin, "boss", 7L);
        assertEquals("Ann", model.getValue("name_mir"));
        assertEquals(1L, model.getValue("mirdataid"));
    }

    /**
     * Every control reads hr_src and joins empid to empid; only the entry type gets container TE.
     * The control is added to the view so the plug-in can find it by key.
     */
    private MirrorControl control(String key, String mirrorType, String fields, String pkFieldId) {
        MirrorControl control = new MirrorControl();
        control.setKey(key);
        control.setSrcEntityNumber("hr_src");
        control.setMirrorType(mirrorType);
        control.setMirContainerId("entry".equals(mirrorType) ? "TE" : null);
        control.setLoadMirDataEnabled(true);
        control.setLeftJoinField("empid");
        control.setRightJoinField("empid");
        control.setMirrorFields(fields);
        control.setMirPkFieldId(pkFieldId);
        view.addControl(control);
        return control;
    }

    /** Binds the control and joins the plug-in it registered on the show parameter, as the host does. */
    private AbstractFormPlugin plugin(MirrorControl control) throws Exception {
        control.bindData(null);
        // Takes the first custom plug-in, which in these tests is the one bindData just
        // registered.
        String className = view.getFormShowParameter().getCustPlugins().get(0);
        AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        view.addPlugIn(plugin);
        return plugin;
    }

    private List<Object> values(String... fields) {
        return Arrays.stream(fields).map(model::getValue).collect(Collectors.toList());
    }

    /**
     * Sets the value and then calls propertyChanged for that property explicitly; this call is
     * what triggers the mirror lookup in these tests.
     */
    private void change(AbstractFormPlugin plugin, String field, Object value) {
        model.setValue(field, value);
        plugin.propertyChanged(new PropertyChangedArgs(model.getProperty(field)));
    }

    private static DynamicObject src(MainEntityType type, long id, String name, String empId, DynamicObject boss) {
        DynamicObject obj = row(type, id);
        obj.set("name", name);
        obj.set("empid", empId);
        obj.set("boss", boss);
        // Bob gets no dept; every other source row references the first registered bd_dept row.
        obj.set("dept", "Bob".equals(name) ? null : Host.rows("bd_dept").get(0));
        return obj;
    }

    private static DynamicObject row(DynamicObjectType type, long id) {
        DynamicObject obj = new DynamicObject(type);
        obj.set("id", id);
        // Only base data rows go into Host here; src() rows are placed into hr_src by the caller.
        if (type.getName().startsWith("bd_")) {
            Host.rows(type.getName()).add(obj);
        }
        return obj;
    }

    private static EntityMetadata meta(String id, String number) {
        EntityMetadata meta = new EntityMetadata();
        meta.setId(id);
        meta.setKey(number);
        // The main entity item reuses the metadata id and number and has no parent, so child items
        // can name this id as their parent.
        add(meta, new MainEntity(), id, number, null);
        Host.registerMetadata(meta);
        return meta;
    }

    private static void add(EntityMetadata meta, EntityItem<?> item, String id, String key, String parentId) {
        item.setId(id);
        item.setKey(key);
        item.setParentId(parentId);
        meta.getItems().add(item);
    }

    /** Text fields given as "id:key". */
    private static void text(EntityMetadata meta, String parentId, String... fields) {
        for (String f : fields) {
            // Each "id:key" entry is split at the colon into the item id and the key.
            add(meta, new TextField(), f.split(":")[0], f.split(":")[1], parentId);
        }
    }

    private static BasedataField basedata(String baseEntityId) {
        BasedataField field = new BasedataField();
        field.setBaseEntityId(baseEntityId);
        return field;
    }

    private static <T extends EntityType> T type(T type, String... textProps) {
        // Every type gets a long "id" primary key before its text properties.
        type.setPrimaryKey(type.addProperty(new LongProp("id")));
        for (String p : textProps) {
            type.addProperty(new TextProp(p));
        }
        return type;
    }
}
