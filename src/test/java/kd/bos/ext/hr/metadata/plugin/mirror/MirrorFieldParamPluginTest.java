/*
 * Tests the plugin behind the mirror-parameter dialog opened from a form designer. setUp registers
 * source metadata hr_src with plain, rich-text, multi-column and entry fields, a mirror template
 * form and entity, runtime types and bos_formmeta rows. It adds a parent designer view holding the
 * target's form and entity metadata, and the dialog's hbp_mirrorparam model with its editors.
 * Tests drive the plugin through afterCreateNewData, propertyChanged, F7 selection, clicks and
 * closed callbacks, then read the model, the designer's created elements and the returned data.
 * MetadataUtil and MirrorControlUtil are also called directly.
 */
package kd.bos.ext.hr.metadata.plugin.mirror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.ext.hr.metadata.form.control.mirror.MirrorField;
import kd.bos.ext.hr.util.MirrorControlUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IDBField;
import kd.bos.metadata.entity.commonfield.RichTextField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;

class MirrorFieldParamPluginTest {
    /**
     * One filter row, name = Ann; its description "Name = Ann" uses the display name that hr_src's
     * runtime type gives to name.
     */
    private static final String FILTER = "{\"filterRow\":[{\"fieldName\":\"name\",\"compareType\":\"=\",\"value\":[{\"value\":\"Ann\"}]}]}";
    private FormView designerView;
    private FormDesigner designer;
    private FormView view;
    private FormDataModel model;
    private MirrorFieldParamPlugin plugin;

    @BeforeEach
    void setUp() {
        Host.reset();
        // ISV id abc prefixes every generated key, so name becomes abc_name_mir.
        Host.setIsvId("abc");
        EntityMetadata src = meta(new EntityMetadata(), "SRC", "hr_src");
        src.setInheritPath("0NKB12K4VH2O");
        src.getItems().add(item(new MainEntity(), "SRC", "hr_src", null));
        // DB field name fname; the key helpers turn such names into fk_-prefixed names like
        // fk_abc_name_mir.
        item(src, new TextField(), "s_name", "name", null).setFieldName("fname");
        // creator never appears in either grid.
        item(src, new TextField(), "s_creator", "creator", null);
        // Two DB fields make amount multi-column, and it is left out of every grid.
        item(src, new TextField(), "s_amount", "amount", null).setDBFields(Arrays.<IDBField>asList(() -> "fa", () -> "fb"));
        // The rich text field is listed for mirror type mainentity but not for entry.
        item(src, new RichTextField(), "s_rich", "rich", null);
        item(src, new TextField(), "s_emp", "empid", null);
        // Entry lines and its field line belong to the source entry; line is not listed in the
        // grid.
        src.getItems().add(item(new EntryEntity(), "SE", "lines", "SRC"));
        item(src, new TextField(), "s_line", "line", "SE");
        FormMetadata srcForm = meta(new FormMetadata(), "SRC", "hr_src");
        srcForm.addItem(item(new ControlAp<>(), "c_name", "name", null));
        // The template's items fieldsetpanelap and mirdataid match the keys of the panel and key
        // field the OK action creates, abc_fieldsetpanelap_mir and abc_mirdataid_mir.
        FormMetadata tplForm = meta(new FormMetadata(), "TPL", "hbp_mirrortemplate");
        tplForm.addItem(item(new ControlAp<>(), "p1", "fieldsetpanelap", null));
        tplForm.addItem(item(new ControlAp<>(), "p2", "mirdataid", null));
        EntityMetadata tpl = meta(new EntityMetadata(), "TPL", "hbp_mirrortemplate");
        item(tpl, new TextField(), "p3", "mirdataid", null).setFieldName("fmirdataid");

        // Display names Source, Name and Emp Id feed descriptions such as "Source.Emp Id(empid)"
        // and the alias "Source(hr_src)".
        MainEntityType srcType = new MainEntityType("hr_src");
        srcType.setDisplayName(new LocaleString("Source"));
        srcType.setPrimaryKey(srcType.addProperty(new TextProp("id")));
        srcType.addProperty(text("name", "Name"));
        srcType.addProperty(text("empid", "Emp Id"));
        Host.registerEntityType(srcType);
        // One row serves both lookups, so srcformid and srcentityid resolve SRC to the same id,
        // number and name.
        MainEntityType formMeta = props(new MainEntityType("bos_formmeta"), "id,number,name,basedatafield_id");
        formMeta.setPrimaryKey(formMeta.getProperty("id"));
        DynamicObject srcFormRow = new DynamicObject(formMeta);
        Arrays.asList("id:SRC", "number:hr_src", "name:Source", "basedatafield_id:SRC").forEach(kv ->
                srcFormRow.set(kv.split(":")[0], kv.split(":")[1]));
        Host.rows("bos_formmeta").add(srcFormRow);
        Host.rows("bos_entityobject").add(srcFormRow);

        designerView = new FormView(new FormShowParameter());
        designer = new FormDesigner();
        designer.setKey("formdesigner");
        designerView.addControl(designer);
        // The designer's form has root item ROOT and entry field ename (te_name). Its entity has
        // Target/TGT with Employee (t_emp), giving "Target.Employee", and entry entity entry_mir
        // (TE) under TGT.
        designer.getFormMeta().add(map("Id", "ROOT", "Key", "hr_target", "_Type_", "BillFormAp"));
        designer.getFormMeta().add(map("Id", "te_name", "Key", "ename", "Name", "Line name", "_Type_", "EntryFieldAp"));
        designer.getEntityMeta().add(map("Id", "TGT", "Key", "hr_target", "Name", "Target", "_Type_", "BillEntity"));
        designer.getEntityMeta().add(map("Id", "t_emp", "Key", "empid", "Name", "Employee", "_Type_", "TextField"));
        designer.getEntityMeta().add(map("Id", "TE", "Key", "entry_mir", "ParentId", "TGT", "_Type_", "EntryEntity"));

        MainEntityType paramType = new MainEntityType("hbp_mirrorparam");
        paramType.addProperty(new BasedataProp("srcformid", "bos_formmeta"));
        paramType.addProperty(new BasedataProp("srcentityid", "bos_entityobject"));
        props(paramType, "mirrortype,mirentrykey,mircontainerid,leftjoinfield,leftjoinfieldname,rightjoinfield,"
                + "rightjoinfieldname,filter,filterdesc,writebacktype,operationkeys", "loadmirdataenabled", "writebackenabled");
        paramType.addProperty(new EntryProp("mirrorfieldentry", props(new EntryType("mirrorfieldentry"),
                "srcfieldid,srcfieldkey,srcfieldname,mirfieldid,mirfieldkey,mirfieldname", "ismirror")));

        FormShowParameter parameter = new FormShowParameter();
        // itemId and propertyName tell the plugin which designer item and property it edits;
        // itemId comes back in the returned data.
        parameter.setCustomParam("itemId", "ROOT");
        parameter.setCustomParam("propertyName", "MirrorParam");
        view = new FormView(parameter);
        // The designer is the parent view, which receives the created elements and the dialog's
        // form actions.
        view.setParentView(designerView);
        model = new FormDataModel(paramType);
        view.setModel(model);
        BasedataEdit srcFormEdit = new BasedataEdit();
        srcFormEdit.setKey("srcformid");
        view.addControl(srcFormEdit);
        // Plain controls give the plugin something to click: OK and the three picker fields.
        for (String key : new String[]{"btnok", "leftjoinfieldname", "rightjoinfieldname", "filterdesc"}) {
            Control control = new Control();
            control.setKey(key);
            view.addControl(control);
        }
        plugin = new MirrorFieldParamPlugin();
        view.addPlugIn(plugin);
        // Registering listeners hooks the plugin into the clicks and the F7 event used below.
        plugin.registerListener(null);
    }

    @Test
    void opensWithTheSavedValue() {
        // The saved value uses the parameter's capitalized property names, as the OK action
        // returns them.
        Map<String, Object> saved = map("SrcFormId", "SRC", "MirrorType", "entry", "MirContainerId", "TE",
                "LeftJoinField", "empid", "RightJoinField", "empid", "Filter", FILTER, "WritebackType", "op",
                "OperationKeys", "save", "MirrorFields", "[{\"mirId\":\"te_name\",\"srcId\":\"s_name\"}]");
        saved.put("LoadMirDataEnabled", true);
        saved.put("WritebackEnabled", true);
        view.getFormShowParameter().setCustomParam("value", saved);

        // Loading resolves srcentityid by number, maps container TE to key entry_mir, and rebuilds
        // the join and filter descriptions from the metadata.
        plugin.afterCreateNewData(null);
        assertEquals("hr_src", ((DynamicObject) model.getValue("srcentityid")).getString("number"));
        assertEquals(Arrays.asList("entry", "TE", "entry_mir", true, "Target.Employee", "Source.Emp Id(empid)", "Name = Ann",
                true, "op", "save"), Arrays.stream(("mirrortype,mircontainerid,mirentrykey,loadmirdataenabled,leftjoinfieldname,"
                + "rightjoinfieldname,filterdesc,writebackenabled,writebacktype,operationkeys").split(","))
                .map(model::getValue).collect(Collectors.toList()));
        DynamicObject first = model.getEntryEntity("mirrorfieldentry").get(0);
        // The saved pair is matched to the grid row for source key name, marked mirrored, and
        // given target id te_name and key ename from the designer's form.
        assertEquals("name:true:te_name:ename", first.getString("srcfieldkey") + ":" + first.getBoolean("ismirror") + ":"
                + first.getString("mirfieldid") + ":" + first.getString("mirfieldkey"));
        // Mirrored rows and the source form and mirror type are locked once a saved value is
        // loaded.
        assertFalse(view.getEnable("ismirror", 0));
        assertFalse(view.getEnable("srcformid") || view.getEnable("mirrortype"));
    }

    @Test
    void sourceFormLookupIsFilteredToTheConfiguredParentTemplates() {
        // The configured list " a, ,b," loses blanks and spaces, leaving a and b, which become
        // inheritpath likes joined by OR.
        Host.appCustomParams("XYRL3+A8Z+Z").put("mirrorFieldParentTemplates", " a, ,b,");
        ListShowParameter list = new ListShowParameter();
        BasedataEdit edit = view.getControl("srcformid");
        edit.fireBeforeF7Select(new BeforeF7SelectEvent(edit, model.getProperty("srcformid"), list));

        List<QFilter> filters = list.getListFilterParameter().getQFilters();
        assertEquals(Arrays.asList("type != 2", "modeltype = BaseFormModel",
                "inheritpath like %a% OR (inheritpath like %b%)"),
                filters.stream().map(QFilter::toString).collect(Collectors.toList()));
    }

    @Test
    void fieldGridLeavesOutBlacklistedMultiColumnAndUnsupportedEntryFields() {
        // Entry type lists name and empid, keys the first row abc_name_mir and sets the entry key
        // abc_entry_mir; main entity adds rich and clears the entry key to "".
        assertEquals(Arrays.asList("name", "empid"), grid("entry"));
        assertEquals("abc_name_mir", model.getValue("mirfieldkey", 0));
        assertEquals("abc_entry_mir", model.getValue("mirentrykey"));
        assertEquals(Arrays.asList("name", "rich", "empid"), grid("mainentity"));
        assertEquals("", model.getValue("mirentrykey"));
        // With no mirror type the grid is empty.
        assertEquals(Arrays.asList(), grid(null));
    }

    @Test
    void joinFieldsAndFilterArePickedThroughTheirEditors() {
        // The source entity is set first, since the descriptions use its display names.
        model.setValue("srcentityid", "SRC");
        String[][] picks = {{"leftjoinfieldname", "empid", "leftjoinfield", "Target.Employee"},
                {"rightjoinfieldname", "empid", "rightjoinfield", "Source.Emp Id(empid)"},
                {"filterdesc", FILTER, "filter", "Name = Ann"}};
        for (String[] pick : picks) {
            view.<Control>getControl(pick[0]).click();
            FormShowParameter shown = view.getShownForms().get(view.getShownForms().size() - 1);
            // Each click opens a form whose close callback carries the control key as its action
            // id.
            assertEquals(pick[0], shown.getCloseCallBack().getActionId());
            // The returned value goes to the hidden field (leftjoinfield, rightjoinfield, filter),
            // and its description goes to the clicked field.
            plugin.closedCallBack(new ClosedCallBackEvent(view, pick[0], pick[1]));
            assertEquals(pick[3], model.getValue(pick[0]));
            assertEquals(pick[1], model.getValue(pick[2]));
        }
    }

    @Test
    void okCreatesContainerFieldsAndKeyFieldAndReturnsTheParameter() {
        // Mirror type mainentity is chosen and the first row, name, is ticked, so one mirrored
        // field is created.
        model.setValue("srcformid", "SRC");
        grid("mainentity");
        model.setValue("ismirror", true, 0);

        view.<Control>getControl("btnok").click();
        List<Map<String, Object>> ui = designer.getCreatedUIElements().stream().map(e -> (Map<String, Object>) e[0])
                .collect(Collectors.toList());
        // The panel is created under ROOT, and the name field and key field are created under the
        // new panel.
        assertEquals(Arrays.asList("abc_fieldsetpanelap_mir:ROOT", "abc_name_mir:" + ui.get(0).get("Id"),
                "abc_mirdataid_mir:" + ui.get(0).get("Id")), ui.stream().map(e -> e.get("Key") + ":" + e.get("ParentId"))
                .collect(Collectors.toList()));
        // The mirror key field is created as a BigIntField.
        assertEquals("BigIntField", ui.get(2).get("FieldType"));
        List<Map<String, Object>> entity = designer.getCreatedEntityElements();
        // Entity elements get DB field names fk_ plus their key and hang under the target entity
        // TGT.
        assertEquals(Arrays.asList("abc_name_mir:fk_abc_name_mir:TGT", "abc_mirdataid_mir:fk_abc_mirdataid_mir:TGT"),
                entity.stream().map(e -> e.get("Key") + ":" + e.get("FieldName") + ":" + e.get("ParentId"))
                .collect(Collectors.toList()));

        Map<?, ?> returned = (Map<?, ?>) view.getReturnData();
        Map<?, ?> value = (Map<?, ?>) returned.get("value");
        // The container id is the new panel's id, and the key field id is the second created
        // entity element's id.
        assertEquals(Arrays.asList("SRC", "hr_src", "hr_src", "mainentity", ui.get(0).get("Id"), entity.get(1).get("Id")),
                Arrays.asList(value.get("SrcFormId"), value.get("SrcFormNumber"), value.get("SrcEntityNumber"),
                        value.get("MirrorType"), value.get("MirContainerId"), value.get("MirPkFieldId")));
        // mirId points at the newly created entity element for name, not at the source id.
        assertEquals(JSON.parse("[{\"srcId\":\"s_name\",\"mirId\":\"" + entity.get(0).get("Id") + "\"}]"),
                JSON.parse((String) value.get("MirrorFields")));
        assertEquals("Source(hr_src)", returned.get("alias"));
        assertEquals("ROOT", returned.get("itemId"));
        // OK closes the dialog and sends its actions to the designer view.
        assertTrue(view.isClosed() && view.getFormActionsSent().contains(designerView));
    }

    @Test
    void metadataLookupsMirrorFieldJsonAndExtensionKeysWithAndWithoutIsv() {
        EntityMetadata src = MetadataUtil.getEntityMetadataByNumber("hr_src");
        // Entry id SE has no field key, so the call gives null, while the entry lookup gives
        // lines.
        assertEquals(Arrays.asList("name", null, "lines"), Arrays.asList(MetadataUtil.resolveFieldKeyById("s_name", src),
                MetadataUtil.resolveFieldKeyById("SE", src), MetadataUtil.resolveEntryKeyById("SE", src)));
        // A JSON round trip keeps both pairs, and malformed JSON gives an empty list, not an
        // exception.
        List<MirrorField> fields = MirrorControlUtil.fromJsonString(MirrorControlUtil.toJsonString(MirrorControlUtil
                .fromJsonString("[{\"mirId\":\"s_name\",\"srcId\":\"s_line\"},{\"mirId\":\"gone\",\"srcId\":\"s_emp\"}]")));
        assertTrue(MirrorControlUtil.fromJsonString("[{bad").isEmpty());
        // The pair s_name and s_line resolves to name → line; the pair naming gone is dropped
        // because no field has that id.
        Map<String, String> map = MetadataUtil.resolveMirKey2SrcKeyMap(fields, src, src);
        assertEquals(Collections.singletonMap("name", "line"), map);
        MainEntityType type = Host.entityType("hr_src");
        // Pairs are dropped when the runtime type lacks a key; once line is added, name → line is
        // kept.
        assertTrue(MetadataUtil.filterKeysByEntityType(map, type, type).isEmpty());
        type.addProperty(new TextProp("line"));
        assertEquals(map, MetadataUtil.filterKeysByEntityType(map, type, type));

        // Item keys become abc_name_mir, an already-prefixed key stays as it is, and another or
        // null ISV id gives name_mir. DB names: fname gives fk_abc_name_mir, f gives fk_abc_f_mir,
        // and a blank ISV id gives fname_mir.
        assertEquals(Arrays.asList("abc_name_mir", "abc_name_mir", "name_mir", "name_mir", "fk_abc_name_mir", "fk_abc_f_mir",
                "fname_mir"), Arrays.asList(MetadataUtil.getItemExtKey("name", "abc"), MetadataUtil.getItemExtKey(
                "abc_name_mir", "abc"), MetadataUtil.getItemExtKey("name", "kingdee"), MetadataUtil.getItemExtKey("name", null),
                MetadataUtil.getDBFieldExtKey("fname", "abc"), MetadataUtil.getDBFieldExtKey("f", "abc"),
                MetadataUtil.getDBFieldExtKey("fname", " ")));
    }

    /** Sets the source entity and mirror type as the user does and returns the source keys the grid lists. */
    private List<String> grid(String mirrorType) {
        model.setValue("srcentityid", "SRC");
        model.setValue("mirrortype", mirrorType);
        // The grid is rebuilt by calling the plugin's propertyChanged for mirrortype directly.
        plugin.propertyChanged(new PropertyChangedArgs(model.getProperty("mirrortype")));
        return model.getEntryEntity("mirrorfieldentry").stream().map(r -> r.getString("srcfieldkey"))
                .collect(Collectors.toList());
    }

    private static <T extends AbstractMetadata> T meta(T meta, String id, String number) {
        meta.setId(id);
        meta.setKey(number);
        Host.registerMetadata(meta);
        return meta;
    }

    private static <T extends Field<?>> T item(EntityMetadata meta, T field, String id, String key, String parentId) {
        meta.getItems().add(item(field, id, key, parentId));
        return field;
    }

    /**
     * Each element's name is its key; a parent id is set only on entity items.
     */
    private static <T extends kd.bos.metadata.AbstractElement> T item(T item, String id, String key, String parentId) {
        item.setId(id);
        item.setKey(key);
        item.setName(new LocaleString(key));
        if (item instanceof EntityItem) {
            ((EntityItem<?>) item).setParentId(parentId);
        }
        return item;
    }

    /** Adds text properties (comma separated) and boolean properties. */
    private static <T extends EntityType> T props(T type, String texts, String... booleans) {
        for (String p : texts.split(",")) {
            type.addProperty(new TextProp(p));
        }
        for (String p : booleans) {
            // Boolean properties default to false.
            type.addProperty(new FieldProp(p, Boolean.class, false));
        }
        return type;
    }

    private static DynamicProperty text(String name, String caption) {
        TextProp prop = new TextProp(name);
        prop.setDisplayName(new LocaleString(caption));
        return prop;
    }

    /**
     * Arguments are read as key, value pairs; an odd count throws when reading the last value.
     */
    private static Map<String, Object> map(String... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }
}
