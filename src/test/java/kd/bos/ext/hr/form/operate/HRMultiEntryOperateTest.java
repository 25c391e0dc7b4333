/*
 * Checks the entry-level export and import operations on a bill view whose entity has one entry,
 * entryentity, recorded in metadata under the id E1. operate initializes either operation with
 * parameter JSON whose operateparam is E1, and the operation turns that into the key passed as
 * hr_entryKey. Each operation asks the entry grid for its grid info through one client action and
 * opens its own start form, unless cusstartpage names another.
 */
package kd.bos.ext.hr.form.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.standin.Host;

class HRMultiEntryOperateTest {

    /**
     * %s takes the cusstartpage value. The plugin list has one enabled and one disabled entry, so
     * only a.On is expected, without the trailing comma the list import adds.
     */
    private static final String PARAM = "{\"operateparam\":\"E1\",\"cusstartpage\":\"%s\",\"plugins\":"
            + "\"[{\\\"ClassName\\\":\\\"a.On\\\",\\\"Enabled\\\":true},{\\\"ClassName\\\":\\\"b.Off\\\",\\\"Enabled\\\":false}]\"}";

    /**
     * Rebuilt in setUp for every test; its model starts with no entry rows.
     */
    private BillView view;

    @BeforeEach
    void setUp() {
        Host.reset();
        MainEntityType type = new MainEntityType("hr_person");
        type.addProperty(new EntryProp("entryentity", new EntryType("entryentity")));
        Host.registerEntityType(type);
        // This metadata maps the entry id E1 to the key entryentity, which the operations report
        // as hr_entryKey.
        EntityMetadata meta = new EntityMetadata();
        meta.setId("M1");
        meta.setKey("hr_person");
        EntityItem<?> entry = new EntityItem<>();
        entry.setId("E1");
        entry.setKey("entryentity");
        meta.getItems().add(entry);
        Host.registerMetadata(meta);
        Host.operationTypes("hr_person").add("entryop");
        BillShowParameter sp = new BillShowParameter();
        sp.setFormId("hr_person");
        sp.setCaption("人员");
        view = new BillView(sp);
        view.setModel(new FormDataModel(type));
    }

    /**
     * Generic so each caller gets back the concrete operation type; every operation runs on the
     * shared bill view.
     */
    private <T extends DefaultDynamicFormOperate> T operate(T op, String cusstartpage) {
        op.setView(view);
        op.setEntityId("hr_person");
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("parameter", String.format(PARAM, cusstartpage));
        Map<String, Object> meta = new HashMap<>();
        meta.put("key", "entryop");
        meta.put("type", "entryop");
        meta.put("name", "分录");
        meta.put("parameter", parameter);
        op.initialize(meta);
        return op;
    }

    /**
     * Expects exactly one client action: an InvokeControlMethod call of getGridInfo on entryentity
     * asking for the types cw, cv, cs and cwg, in that order.
     */
    private void assertGridInfoAsked() {
        List<Object[]> actions = view.getClientViewProxy().getCalls("addAction");
        assertEquals(1, actions.size());
        assertEquals("InvokeControlMethod", actions.get(0)[1]);
        Map<?, ?> call = (Map<?, ?>) ((List<?>) actions.get(0)[2]).get(0);
        assertEquals("entryentity", call.get("key"));
        assertEquals("getGridInfo", call.get("methodname"));
        Map<?, ?> args = (Map<?, ?>) ((List<?>) call.get("args")).get(0);
        assertEquals(Arrays.asList("cw", "cv", "cs", "cwg"), Arrays.asList((String[]) args.get("types")));
    }

    @Test
    void entryExportAsksTheGridAndOpensTheEntryExportForm() {
        // One new row makes the entry non-empty; without it the export gives a tip instead, as the
        // next test shows.
        view.getModel().createNewEntryRow("entryentity");
        operate(new HRMultiEntryExport(), "").invokeOperation();
        assertGridInfoAsked();
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hies_multientry_exptstar", shown.getFormId());
        Map<String, Object> p = shown.getCustomParams();
        assertEquals("E1", p.get("hr_entryId"));
        assertEquals("entryentity", p.get("hr_entryKey"));
        assertEquals("a.On", p.get("exportPlugin"));
        assertEquals("hr_person", p.get("formId"));
        assertEquals("人员", p.get("ListName"));
        // The entry export's close callback uses the same listoperation action id as the list
        // export.
        assertEquals("listoperation", shown.getCloseCallBack().getActionId());
    }

    @Test
    void anEmptyEntryIsNotExported() {
        operate(new HRMultiEntryExport(), "").invokeOperation();
        assertTrue(view.getShownForms().isEmpty());
        assertEquals(Arrays.asList("分录中无数据无需导出。"), view.getNotifications());
    }

    @Test
    void entryImportOpensTheEntryImportFormOrTheCustomStartPage() {
        operate(new HRMultiEntryImport(), "").invokeOperation();
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hies_multientry_imptstart", shown.getFormId());
        Map<String, Object> p = shown.getCustomParams();
        assertEquals("entryentity", p.get("hr_entryKey"));
        assertEquals("a.On", p.get("importPlugin"));
        assertEquals("分录", p.get("OperateName"));
        assertEquals(HRMultiEntryImport.class.getName(), shown.getCloseCallBack().getClassName());
        assertGridInfoAsked();

        operate(new HRMultiEntryImport(), "hr_mystart").invokeOperation();
        assertEquals("hr_mystart", view.getShownForms().get(1).getFormId());

        // Initialized with only a type and no parameter, the import still opens the default entry
        // import form.
        HRMultiEntryImport bare = new HRMultiEntryImport();
        bare.setView(view);
        bare.setEntityId("hr_person");
        bare.initialize(Collections.singletonMap("type", "entryop"));
        bare.invokeOperation();
        assertEquals("hies_multientry_imptstart", view.getShownForms().get(2).getFormId());
    }
}
