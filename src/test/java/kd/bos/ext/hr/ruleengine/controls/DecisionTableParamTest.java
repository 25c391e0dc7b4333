/*
 * Tests the decision-table parameter control. setUp registers scene 7 with two input params and
 * one output param, attaches the control under the key params, and sets its scene. The tests then
 * check what bindData sends, that row commands become client updates, and the validation messages
 * for condition and result params.
 */
package kd.bos.ext.hr.ruleengine.controls;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;

class DecisionTableParamTest {
    private FormView view;
    private DecisionTableParam control;

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
        ConditionControlTest.scene(7L, new String[]{"age", "年龄", "input", "number"}, new String[]{"grade", "职级", "input", "string"},
                new String[]{"amount", "金额", "output", "number"});
        view = new FormView(new FormShowParameter());
        // The control is created from its class name through the no-argument constructor and cast
        // back to its type.
        control = (DecisionTableParam) Class.forName("kd.bos.ext.hr.ruleengine.controls.DecisionTableParam")
                .getDeclaredConstructor().newInstance();
        control.setKey("params");
        view.addControl(control);
        // The scene is set before each test, so bindData later has scene 7's params to send.
        control.setScene("7");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sent(String property) {
        List<Object[]> calls = view.getClientViewProxy().getCalls("setEntryProperty");
        Object[] call = calls.get(calls.size() - 1);
        assertEquals(property, call[2]);
        return (Map<String, Object>) call[3];
    }

    @SuppressWarnings("unchecked")
    private static List<String> ids(Map<String, Object> data) {
        return ((List<Map<String, String>>) data.get("param")).stream().map(p -> p.get("id")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    void bindSendsInputOrOutputParamsWithOperators() {
        // The input keys limit the sent params to age. With no paramType set, the control reports
        // input.
        control.setInputParamKeys("age");
        control.bindData(new BindingContext(null));
        Map<String, Object> data = sent("data");
        assertEquals(Boolean.TRUE, data.get("initing"));
        assertEquals("input", data.get("paramType"));
        assertEquals(Arrays.asList("age"), ids(data));
        assertTrue(((Map<?, ?>) data.get("comparisonOpt")).containsKey("number"));

        // Switching to output sends only amount, the scene's single output param.
        control.setParamType("output");
        control.bindData(new BindingContext(null));
        assertEquals(Arrays.asList("amount"), ids(sent("data")));
    }

    @Test
    void rowCommandsGoToTheClient() {
        control.addRow();
        control.deleteRow();
        control.moveUp();
        control.moveDown();
        List<Object[]> calls = view.getClientViewProxy().getCalls("setEntryProperty");
        // Only the last four recorded calls are compared, each rendered as property=payload and
        // kept in call order.
        assertEquals(Arrays.asList("update={addRow=true}", "update={deleteRow=true}", "update={moveUp=true}", "update={moveDown=true}"),
                calls.stream().skip(calls.size() - 4).map(c -> c[2] + "=" + c[3]).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    void validatesConditionOrResultParams() {
        // A condition param at index 2 with a name but no operator gives a message naming position
        // 2. The same value passes once the type is output. An empty list then fails for output
        // with the missing-result message.
        control.setValue("[{\"index\":2,\"name\":\"年龄\"}]");
        assertEquals(Arrays.asList("请配置第2个条件参数比较符。"), control.validate().getMsgList());
        control.setParamType("output");
        assertTrue(control.validate().getMsgList().isEmpty());
        control.setValue("[]");
        assertEquals(Arrays.asList("请配置条件结果。"), control.validate().getMsgList());
    }
}
