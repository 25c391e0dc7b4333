/*
 * Drives HRExportParaEditPlugin through the editor helpers of HRImportParaEditPluginTest. The
 * editor first restores the saved unique key and fills the unique-key combo from hr_person. A
 * plug-in is then picked through the ide_plugins callback, and the parameter JSON returned by
 * get() is read back. Export differs from import in that its result has no cusstartpage.
 */
package kd.bos.ext.hr.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.form.field.ComboEdit;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;

class HRExportParaEditPluginTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void exportEditorRestoresOffersUniqueKeysPicksPluginsAndReturnsItsParameter() {
        HRImportParaEditPluginTest.registerPerson("billno", "name", "org");
        HRExportParaEditPlugin plugin = new HRExportParaEditPlugin();
        // The saved plugins array has two entries, one without Enabled; both are handed to the
        // picker, hence the count 2 below.
        FormView view = HRImportParaEditPluginTest.editorView(plugin,
                "{\"plugins\":\"[{\\\"ClassName\\\":\\\"a.On\\\",\\\"Enabled\\\":true},{\\\"ClassName\\\":\\\"b.Off\\\"}]\","
                        + "\"mainentityuniqueval\":\"name\"}", "mainentityuniqueval",
                Arrays.asList(HRImportParaEditPluginTest.item("BillEntity", "M1", "hr_person")));
        assertEquals("name", view.getModel().getValue("mainentityuniqueval"));
        // Candidates come out as name, org, billno, although billno was registered first.
        assertEquals(Arrays.asList("name", "org", "billno"),
                HRImportParaEditPluginTest.values(((ComboEdit) view.getControl("mainentityuniqueval")).getComboItems()));
        assertEquals(OperationStatus.EDIT, view.getStatus());

        HRImportParaEditPluginTest.pickPlugins(view, 2);
        Map<?, ?> result = JSON.parseObject(((CustOperationParameter) plugin.get()).getParameter());
        assertEquals("name", result.get("mainentityuniqueval"));
        // Even when absent from the saved parameter, the start page key is left out of the export
        // result.
        assertFalse(result.containsKey("cusstartpage"));
        // The picked plug-in replaces the saved list in the returned parameter.
        assertEquals("c.Picked", JSON.parseArray((String) result.get("plugins")).getJSONObject(0).get("ClassName"));
    }
}
