/*
 * Tests HRImportParaEditPlugin and holds the helpers that the export and multi-entry editor tests
 * reuse. registerPerson builds hr_person metadata from a chosen property order. editorView builds
 * the hies_opparam view from a saved parameter and a meta context, then runs the plug-in's
 * start-up events on it. pickPlugins simulates the ide_plugins round trip. The tests check
 * restored values, the unique-key candidates from loadImportField4Combo, and the JSON returned by
 * get().
 */
package kd.bos.ext.hr.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BillStatusField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.operation.CustOpParameterPlugin;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;

class HRImportParaEditPluginTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /**
     * Registers entity hr_person (metadata id M1) with these properties in this order: importable
     * ones (billno, name, org as main org, the date range's startdate/enddate), an id without a
     * field, ignored property kinds (amount, members), an ignored field kind (status) and a field
     * that is not importable (remark).
     */
    static void registerPerson(String... order) {
        // Naming org as main org is what makes it a candidate listed ahead of billno.
        MainEntityType type = new MainEntityType("hr_person");
        type.setMainOrg("org");
        EntityMetadata meta = new EntityMetadata();
        meta.setId("M1");
        meta.setKey("hr_person");
        for (String name : order) {
            // The property kind is chosen by name: org is basedata on bos_org, id a long, amount a
            // decimal, members multi-basedata, names ending in date a date, and anything else
            // text.
            DynamicProperty prop = name.equals("org") ? new BasedataProp("org", "bos_org")
                    : name.equals("id") ? new LongProp("id")
                    : name.equals("amount") ? new DecimalProp(name)
                    : name.equals("members") ? new MulBasedataProp(name, new DynamicObjectType(name))
                    : name.endsWith("date") ? new DateProp(name) : new TextProp(name);
            type.addProperty(prop);
            // status gets a bill-status field, a field kind the candidate list ignores.
            Field<?> field = name.equals("status") ? new BillStatusField() : new Field<>();
            field.setKey(name);
            field.setFieldName("f" + name);
            // Every field except remark is marked importable.
            field.getFeatures().setImportable(!name.equals("remark"));
            // id has no field, and the two dates are covered only by the date range added below.
            if (!name.equals("id") && !name.endsWith("date")) {
                meta.getItems().add(field);
            }
        }
        // The range links startdate and enddate; those keys appear among the candidates after
        // billno.
        DateRangeField range = new DateRangeField();
        range.setKey("daterange");
        range.setFieldName("fdaterange");
        range.setStartDateFieldKey("startdate");
        range.setEndDateFieldKey("enddate");
        meta.getItems().add(range);
        // Both registrations are needed: the type supplies properties and main org, the metadata
        // supplies fields and ids.
        Host.registerEntityType(type);
        Host.registerMetadata(meta);
    }

    /** The parameter editor's view as the designer opens it, with its plug-in joined. */
    static FormView editorView(CustOpParameterPlugin plugin, String savedParameter, String comboKey,
            List<Map<String, Object>> metaContext) {
        // The editor's own entity, with one text property per parameter key the editors read or
        // write.
        MainEntityType type = new MainEntityType("hies_opparam");
        for (String name : new String[]{"plugins", "cusstartpage", "mainentityuniqueval", "operateparam"}) {
            type.addProperty(new TextProp(name));
        }
        FormShowParameter sp = new FormShowParameter();
        sp.setFormId("hies_opparam");
        // The saved JSON is nested under a "Parameter" key inside the "Parameter" custom
        // parameter.
        sp.setCustomParam("Parameter", Collections.singletonMap("Parameter", savedParameter));
        sp.setCustomParam("formId", "hr_person");
        // MetaContext is a list holding one list of item maps.
        sp.setCustomParam("MetaContext", Collections.singletonList(metaContext));
        FormView view = new FormView(sp);
        view.setModel(new FormDataModel(type));
        // The combo key differs per editor: mainentityuniqueval for import and export,
        // operateparam for multi-entry.
        ComboEdit combo = new ComboEdit();
        combo.setKey(comboKey);
        view.addControl(combo);
        Control plugins = new Control();
        plugins.setKey("plugins");
        view.addControl(plugins);
        // Joins the plug-in and then fires initialize, afterCreateNewData and afterBindData in
        // that order before returning the view.
        view.addPlugIn(plugin);
        plugin.initialize();
        plugin.afterCreateNewData(new EventObject(view));
        plugin.afterBindData(new EventObject(view));
        return view;
    }

    /**
     * Name is set equal to Key, so captions in the multi-entry combo come from the key argument.
     */
    static Map<String, Object> item(String type, String id, String key) {
        Map<String, Object> item = new HashMap<>();
        item.put("_Type_", type);
        item.put("Id", id);
        item.put("Key", key);
        item.put("Name", key);
        return item;
    }

    static List<String> values(List<ComboItem> items) {
        return items.stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    /** Clicks "plugins", checks the ide_plugins form and answers it with one plug-in. */
    static void pickPlugins(FormView view, int savedCount) {
        // Clicking the plugins control is expected to open exactly the ide_plugins form as the
        // first shown form.
        view.getControl("plugins").click();
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("ide_plugins", shown.getFormId());
        // savedCount is how many plug-ins the saved parameter held, all passed on as the picker's
        // value.
        assertEquals(savedCount, ((List<?>) shown.getCustomParams().get("value")).size());
        assertEquals("hr_person", shown.getCustomParams().get("formId"));
        assertEquals(Boolean.FALSE, shown.getCustomParams().get("showeventtab"));
        Map<String, Object> picked = new HashMap<>();
        picked.put("ClassName", "c.Picked");
        picked.put("Enabled", true);
        ((AbstractFormPlugin) shown.getCloseCallBack().getPlugin()).closedCallBack(new ClosedCallBackEvent(view,
                shown.getCloseCallBack().getActionId(), Collections.singletonMap("value", Arrays.asList(picked))));
    }

    @Test
    void importEditorRestoresPicksAndReturnsItsParameter() {
        // id comes first but has no field, so it never becomes a candidate.
        registerPerson("id", "billno", "name", "org");
        HRImportParaEditPlugin plugin = new HRImportParaEditPlugin();
        FormView view = editorView(plugin, "{\"plugins\":\"[{\\\"ClassName\\\":\\\"a.On\\\",\\\"Enabled\\\":true}]\","
                + "\"cusstartpage\":\"hr_mystart\",\"mainentityuniqueval\":\"billno\"}", "mainentityuniqueval",
                Arrays.asList(item("BillEntity", "M1", "hr_person")));
        assertEquals("hr_mystart", view.getModel().getValue("cusstartpage"));
        assertEquals("billno", view.getModel().getValue("mainentityuniqueval"));
        // Candidate order is name, org, billno here, independent of the registration order of
        // billno.
        assertEquals(Arrays.asList("name", "org", "billno"),
                values(((ComboEdit) view.getControl("mainentityuniqueval")).getComboItems()));
        assertEquals(OperationStatus.EDIT, view.getStatus());

        // The saved parameter held one plug-in.
        pickPlugins(view, 1);
        Map<?, ?> result = JSON.parseObject(((CustOperationParameter) plugin.get()).getParameter());
        assertEquals("hr_mystart", result.get("cusstartpage"));
        assertEquals("billno", result.get("mainentityuniqueval"));
        assertEquals("c.Picked", JSON.parseArray((String) result.get("plugins")).getJSONObject(0).get("ClassName"));
    }

    @Test
    void uniqueKeyCandidatesAreImportableSingleValueFieldsWithOrgThenBillno() {
        // amount, members, status, remark and id are all registered, and none of them appear in
        // the result.
        registerPerson("id", "billno", "name", "amount", "members", "status", "remark", "startdate", "enddate", "org");
        ComboEdit combo = new ComboEdit();
        HRImportParaEditPlugin.loadImportField4Combo("hr_person", "M1", combo);
        // Other fields come first, then org, billno, then the range dates.
        assertEquals(Arrays.asList("name", "org", "billno", "startdate", "enddate"), values(combo.getComboItems()));

        // Re-registers in another order to show that the candidate order does not follow
        // registration.
        Host.reset();
        registerPerson("name", "org", "startdate", "enddate", "remark", "billno");
        HRImportParaEditPlugin.loadImportField4Combo("hr_person", "M1", combo);
        assertEquals(Arrays.asList("name", "org", "billno", "startdate", "enddate"), values(combo.getComboItems()));
    }
}
