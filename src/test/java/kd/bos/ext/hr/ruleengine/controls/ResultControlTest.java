/*
 * Tests the result control through a subclass that validates with RuleValidateUtil. setUp
 * registers scene 7 with one input and two output params, adds one hrpi_grade row, and attaches
 * the control to a view opened in EDIT status. The tests check the data bindData sends, including
 * freshly looked-up base-data names and the page state. They also check the params sent when the
 * scene changes, and the properties a new control with the same key reads back from the view.
 */
package kd.bos.ext.hr.ruleengine.controls;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;

class ResultControlTest {
    /** A result control of an application. */
    public static class SalaryResult extends ResultControl {
        @Override
        public RuleValidateInfo validate() {
            return RuleValidateUtil.validRuleResult(getValue());
        }
    }

    /**
     * Two results: grade as base data with ids 11 and 12 and their stored names, and amount as the
     * number 5.
     */
    private static final String RESULT = "{\"resultList\":[{\"param\":\"grade\",\"paramType\":\"basedata\","
            + "\"entityNumber\":\"hrpi_grade\",\"valueType\":\"2\",\"value\":\"11,12\",\"valueName\":\"旧一,旧二\"},"
            + "{\"param\":\"amount\",\"paramType\":\"number\",\"valueType\":\"2\",\"value\":\"5\"}]}";

    private FormView view;
    private SalaryResult control;

    @BeforeEach
    void setUp() {
        Host.reset();
        ConditionControlTest.scene(7L, new String[]{"age", "年龄", "input", "number"},
                new String[]{"amount", "金额", "output", "number"}, new String[]{"grade", "职级", "output", "basedata"});
        Host.rows("hrpi_grade").add(ConditionControlTest.row(ConditionControlTest.type("hrpi_grade", "id", "name"), 11L, "新一"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setStatus(OperationStatus.EDIT);
        view = new FormView(parameter);
        control = new SalaryResult();
        control.setKey("result");
        view.addControl(control);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sent(String property) {
        List<Object[]> calls = view.getClientViewProxy().getCalls("setEntryProperty");
        Object[] call = calls.get(calls.size() - 1);
        assertEquals(property, call[2]);
        return (Map<String, Object>) call[3];
    }

    @Test
    @SuppressWarnings("unchecked")
    void bindSendsTheValueWithFreshNamesThePageStateAndTheParams() {
        control.setValue(RESULT);
        control.setScene("7");
        // The view is in EDIT status and the lock names edit, so the page is sent as VIEW.
        control.setLock("edit");
        control.bindData(new BindingContext(null));

        Map<String, Object> data = sent("data");
        RuleResultInfo value = SerializationUtils.fromJsonString((String) data.get("value"), RuleResultInfo.class);
        // The name of 11 comes from the hrpi_grade row, while 12 has no row and keeps its stored
        // name. The control's own value stays as set, so the refreshed names exist only in what is
        // sent.
        assertEquals("新一,旧二", value.getResultList().get(0).getValueName());
        assertEquals(RESULT, control.getValue());
        assertEquals("VIEW", data.get("pageState"));
        assertEquals(Boolean.TRUE, data.get("paramChange"));
        assertEquals(1, ((List<?>) data.get("comparisonOpt")).size());
        List<Map<String, String>> params = (List<Map<String, String>>) data.get("param");
        assertEquals("amount", params.get(0).get("id"));
        // Both output params, amount and grade, are sent, and the input param age is left out.
        assertEquals(2, params.size());
        assertTrue(((Map<String, ?>) data.get("valueParam")).containsKey("number"));

        // not locked in this status, no scene: no page state and no params
        control.setLock("new");
        control.setScene("0");
        control.bindData(new BindingContext(null));
        assertFalse(sent("data").containsKey("pageState"));
        assertFalse(sent("data").containsKey("param"));
        // a cached view status locks whatever the lock
        view.getPageCache().put("pageStatus", "view");
        control.bindData(new BindingContext(null));
        assertEquals("VIEW", sent("data").get("pageState"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void sceneSendsTheOutputParamsLimitedByTheParamKeys() {
        // Here the param keys are given as a JSON array, whereas the other tests pass a plain key.
        control.setParamKeys("[\"grade\"]");
        control.setScene("7");
        List<Map<String, String>> params = (List<Map<String, String>>) sent("update").get("param");
        assertEquals(1, params.size());
        // The param is sent with grade's data type, basedata, as its type.
        assertEquals("basedata", params.get(0).get("type"));

        // a cleared scene sends nothing
        int calls = view.getClientViewProxy().getCalls("setEntryProperty").size();
        control.setScene("");
        control.setScene(null);
        assertEquals(calls, view.getClientViewProxy().getCalls("setEntryProperty").size());
    }

    @Test
    void propertiesLastBetweenRequests() {
        control.setParamKeys("amount");
        control.setPolicy("p1");
        control.setParamChange(false);
        control.setTargetFilterMap(Collections.singletonMap("brm_target", "[]"));

        SalaryResult next = new SalaryResult();
        next.setKey("result");
        view.addControl(next);
        assertEquals("amount", next.getParamKeys());
        assertEquals("p1", next.getPolicy());
        assertFalse(next.getParamChange());
        assertEquals("[]", next.getTargetFilterMap().get("brm_target"));
        assertNull(next.getValue());
        assertEquals(1, next.validate().getMsgList().size());
    }
}
