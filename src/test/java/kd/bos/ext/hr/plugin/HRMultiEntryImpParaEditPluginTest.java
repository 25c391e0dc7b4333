/*
 * Drives HRMultiEntryImpParaEditPlugin with a meta context that lists a bill, an entry, a
 * sub-entry and a text field. The operateparam combo offers only the two entry kinds, using their
 * ids as values and their names as captions. The saved entry and start page are restored, and a
 * picked plug-in appears in the JSON returned by get().
 */
package kd.bos.ext.hr.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.field.ComboEdit;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;

class HRMultiEntryImpParaEditPluginTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void entryEditorOffersTheEntriesRestoresAndReturnsItsParameter() {
        HRMultiEntryImpParaEditPlugin plugin = new HRMultiEntryImpParaEditPlugin();
        // The saved parameter has no plugins key, so the editor starts from an empty list.
        FormView view = HRImportParaEditPluginTest.editorView(plugin,
                "{\"operateparam\":\"E2\",\"cusstartpage\":\"hr_mystart\"}", "operateparam",
                Arrays.asList(HRImportParaEditPluginTest.item("BillEntity", "M1", "hr_person"),
                        HRImportParaEditPluginTest.item("EntryEntity", "E1", "教育经历"),
                        HRImportParaEditPluginTest.item("SubEntryEntity", "E2", "子分录"),
                        HRImportParaEditPluginTest.item("TextField", "F1", "name")));
        ComboEdit combo = view.getControl("operateparam");
        // Only EntryEntity and SubEntryEntity items are offered, in meta-context order; the bill
        // and the text field are skipped.
        assertEquals(Arrays.asList("E1", "E2"), HRImportParaEditPluginTest.values(combo.getComboItems()));
        assertEquals(Arrays.asList("教育经历", "子分录"),
                combo.getComboItems().stream().map(i -> i.getCaption().toString()).collect(Collectors.toList()));
        assertEquals("E2", view.getModel().getValue("operateparam"));
        // With no plug-ins saved, the plugins value is the empty JSON array.
        assertEquals("[]", view.getModel().getValue("plugins"));

        // Zero saved plug-ins are passed to the picker.
        HRImportParaEditPluginTest.pickPlugins(view, 0);
        Map<?, ?> result = JSON.parseObject(((CustOperationParameter) plugin.get()).getParameter());
        assertEquals("E2", result.get("operateparam"));
        // The start page is carried over from the saved parameter into the result unchanged.
        assertEquals("hr_mystart", result.get("cusstartpage"));
        assertEquals("c.Picked", JSON.parseArray((String) result.get("plugins")).getJSONObject(0).get("ClassName"));
    }
}
