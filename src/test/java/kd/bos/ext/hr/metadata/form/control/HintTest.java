/*
 * Tests a Hint control that fetches prompt content from the hrcs service, rewrites the markers in
 * it and sends the result to the client. setUp registers a form entity with a name field and an
 * entry, a known entity hr_known, and one service handler for all the service methods the control
 * calls. It also sets name to Alice in the view's model and adds the hint with fallback content
 * "raw". Each test drives the control and checks the last call the client view proxy recorded.
 */
package kd.bos.ext.hr.metadata.form.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;

class HintTest {
    private FormView view;
    private Hint hint;
    /**
     * Maps prompt id to content and is returned by queryPromptIdAndContent; it stays empty unless
     * a test fills it, which is the no-prompt case.
     */
    private final Map<Long, String> prompts = new HashMap<>();
    /**
     * Records the model's name value and the control key that the control passes to the service.
     */
    private final Map<String, Object> seen = new HashMap<>();
    /**
     * Returned by getContent when a tip is clicked; it holds a tip marker and a ①#{v}# marker
     * after the text "Body ".
     */
    private String popContent = "Body ③#{\"no\":\"P1\"}#①#{v}#";

    @BeforeEach
    void setUp() {
        Host.reset();
        MainEntityType form = new MainEntityType("hr_form");
        form.addProperty(new TextProp("name"));
        EntryType entry = new EntryType("entry");
        entry.addProperty(new TextProp("memo"));
        form.addProperty(new EntryProp("entry", entry));
        Host.registerEntityType(form);
        MainEntityType known = new MainEntityType("hr_known");
        Host.registerEntityType(known);
        DynamicObjectType promptType = new DynamicObjectType("hrcs_prompt");
        promptType.addProperty(new LongProp("id"));
        for (String f : new String[]{"number", "name", "selectcontent"}) {
            promptType.addProperty(new TextProp(f));
        }
        // The handler dispatches on the method name; any other method throws, so an unexpected
        // call fails the test.
        Host.registerService("hrmp", "hrcs", "IHRCSService", (method, args) -> {
            switch (method) {
                case "queryPromptIdAndContent":
                    // args[2] is the data object whose name is read, and args[1] is the control
                    // key.
                    seen.put("name", ((DynamicObject) args[2]).getString("name"));
                    seen.put("key", args[1]);
                    return prompts;
                case "getPrompts":
                    // Builds one prompt from the first id in the list; its number is PR plus the
                    // id, so id 3 gives PR3.
                    return new DynamicObject[]{prompt(promptType, (Long) ((List<?>) args[0]).get(0), "PR")};
                case "getPrompt":
                    // Only P1 resolves (id 7); any other number returns null, which is how the P9
                    // marker counts as unknown.
                    return "P1".equals(args[0]) ? prompt(promptType, 7L, "P1") : null;
                case "getContent":
                    return popContent;
                default:
                    throw new IllegalArgumentException(method);
            }
        });
        FormShowParameter parameter = new FormShowParameter();
        parameter.getFormConfig().setEntityTypeId("hr_form");
        view = new FormView(parameter);
        view.setModel(new FormDataModel(form));
        view.getModel().setValue("name", "Alice");
        hint = new Hint();
        hint.setKey("hint");
        hint.setHintContent("raw");
        view.addControl(hint);
    }

    private static DynamicObject prompt(DynamicObjectType type, long id, String number) {
        DynamicObject obj = new DynamicObject(type);
        obj.set("id", id);
        // Only the number "PR" gets the id appended; P1 stays P1.
        obj.set("number", number + (number.equals("PR") ? id : ""));
        obj.set("name", "Tip name");
        obj.set("selectcontent", "sel");
        return obj;
    }

    /**
     * Each recorded call is an array; index 2 holds the method or property name and index 3 the
     * value sent.
     */
    private Object[] lastCall() {
        List<Object[]> calls = view.getClientViewProxy().getCalls();
        return calls.get(calls.size() - 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    void bindSendsThePromptWithUnknownMarkersDroppedAndKeepsItsContent() {
        // P1 resolves and gains name "Tip name", and P9 gives null and is dropped. hr_known is a
        // registered entity type, so its window marker gains the number as its name; hr_none is
        // not registered and is dropped. ①#{v}# is left unchanged.
        prompts.put(3L, "Hi ③#{\"no\":\"P1\"}#③#{\"no\":\"P9\"}#④#{\"no\":\"hr_known\"}#④#{\"no\":\"hr_none\"}#①#{v}#");
        hint.bindData(new BindingContext(null));
        assertEquals("Alice", seen.get("name"));
        assertEquals("hint", seen.get("key"));
        Map<String, String> data = (Map<String, String>) lastCall()[3];
        // The number sent is PR3, built from prompt key 3 through getPrompts.
        assertEquals("PR3", data.get("no"));
        String content = data.get("content");
        // After binding, the control keeps the rewritten content it sent as its own hint content.
        assertEquals(content, hint.getHintContent());
        assertEquals("Hi ③#{\"no\":\"P1\",\"name\":\"Tip name\"}#④#{\"no\":\"hr_known\",\"name\":\"hr_known\"}#①#{v}#", content);
    }

    @Test
    void bindWithoutPromptSendsTheRawContent() {
        // With no prompt content returned, the stored "raw" content is sent with setEntryProperty.
        hint.bindData(new BindingContext(null));
        assertArrayEquals(new Object[]{"setEntryProperty", "hint", "data", "raw"}, lastCall());
    }

    @Test
    @SuppressWarnings("unchecked")
    void clickingATipSendsItsPlainContentAndAWindowMarkerOpensTheForm() {
        Map<String, String> args = new HashMap<>();
        args.put("type", "tips");
        args.put("no", "P1");
        args.put("name", "Open me");
        hint.clickContent(args);
        Object[] call = lastCall();
        assertEquals("clickContent", call[2]);
        Map<String, String> data = (Map<String, String>) ((Object[]) call[3])[0];
        // The markers are removed from getContent's result, so "Body ③#{...}#①#{v}#" becomes "Body
        // ".
        assertEquals("Body ", data.get("content"));
        assertEquals("P1", data.get("no"));
        assertEquals("Open me", data.get("name"));

        // When getContent returns an empty string, the click falls back to the hint's stored
        // content "raw".
        popContent = "";
        hint.clickContent(args);
        data = (Map<String, String>) ((Object[]) lastCall()[3])[0];
        assertEquals("P1", data.get("no"));
        assertEquals("raw", data.get("content"));

        // A diywindow click opens the form named by no as a modal window whose caption is the name
        // argument.
        args.put("type", "diywindow");
        args.put("no", "hr_known");
        hint.clickContent(args);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hr_known", shown.getFormId());
        assertEquals("Open me", shown.getCaption());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
    }

    @Test
    void contentAndDesignerFlagsReachTheClient() {
        Map<String, String> expected = new HashMap<>();
        expected.put("no", "PR4");
        expected.put("content", "new text");
        // setContent with id 4 sends number PR4, built through getPrompts, together with the given
        // text as property v.
        hint.setContent(4L, "new text");
        assertArrayEquals(new Object[]{"setFieldProperty", "hint", "v", expected}, lastCall());
        // After setHintScrollAp(true), getHintScroll sends true; getIsExpand sends false because
        // nothing set it.
        hint.setHintScrollAp(true);
        hint.getHintScroll();
        assertEquals("getHintScroll", lastCall()[2]);
        assertArrayEquals(new Object[]{true}, (Object[]) lastCall()[3]);
        hint.getIsExpand();
        assertEquals("expand", lastCall()[2]);
        assertArrayEquals(new Object[]{false}, (Object[]) lastCall()[3]);
    }
}
