/*
 * Tests the decision-table control, whose value is a JSON object holding a tableHead and a
 * tableBody. setUp attaches the table under the key table and sets a value built from HEAD and
 * BODY. The tests check the bound data and page state, and that the head and body setters keep the
 * serialized value in step. They also check the row commands sent to the client and the order of
 * the validation messages.
 */
package kd.bos.ext.hr.ruleengine.controls;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.DecisionTableInfo;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;

class DecisionTableTest {
    /**
     * One condition param, age with operator >, and one result param, amount.
     */
    private static final String HEAD = "{\"conditionParams\":[{\"index\":1,\"param\":\"age\",\"name\":\"年龄\",\"opt\":{\"value\":\">\"}}],"
            + "\"resultParams\":[{\"index\":1,\"param\":\"amount\",\"name\":\"金额\"}]}";
    /**
     * One rule: age 30 gives amount 100.
     */
    private static final String BODY = "[{\"conditionValue\":{\"age\":{\"value\":\"30\",\"type\":\"number\"}},"
            + "\"resultValue\":{\"amount\":{\"value\":\"100\",\"type\":\"number\"}}}]";

    private FormView view;
    private DecisionTable table;

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
        view = new FormView(new FormShowParameter());
        table = (DecisionTable) Class.forName("kd.bos.ext.hr.ruleengine.controls.DecisionTable").getDeclaredConstructor().newInstance();
        table.setKey("table");
        view.addControl(table);
        table.setValue("{\"tableHead\":" + HEAD + ",\"tableBody\":" + BODY + "}");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sent(String property) {
        List<Object[]> calls = view.getClientViewProxy().getCalls("setEntryProperty");
        Object[] call = calls.get(calls.size() - 1);
        assertEquals("table", call[1]);
        assertEquals(property, call[2]);
        return (Map<String, Object>) call[3];
    }

    /** A row command goes to the client under the control's key. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> command() {
        return (Map<String, Object>) sent("update").get("table");
    }

    @Test
    void bindSendsHeadBodyAndPageState() {
        // With the lock listing new and edit, pageState is sent as VIEW. With only edit, the key
        // is not sent at all.
        table.setLock("new,edit");
        table.bindData(new BindingContext(null));
        Map<String, Object> data = sent("data");
        // Here initing arrives as the string true, whereas the parameter control sends a Boolean.
        assertEquals("true", data.get("initing"));
        assertEquals(table.getTableHead(), data.get("tableHead"));
        assertEquals(1, SerializationUtils.fromJsonStringToList((String) data.get("tableBody"), Map.class).size());
        assertEquals("VIEW", data.get("pageState"));

        table.setLock("edit");
        table.bindData(new BindingContext(null));
        assertFalse(sent("data").containsKey("pageState"));
    }

    private DecisionTableInfo value() {
        return SerializationUtils.fromJsonString(table.getValue(), DecisionTableInfo.class);
    }

    @Test
    void headAndBodyStayInStepWithTheValue() {
        assertEquals("年龄", value().getTableHead().getConditionParams().get(0).getName());
        String head = HEAD.replace("年龄", "工龄");
        // Each AndUpdateControl setter sends the new part to the client and also rewrites that
        // part inside the stored value, leaving the other part intact.
        table.setTableHeadAndUpdateControl(head);
        assertEquals(head, sent("update").get("tableHead"));
        assertEquals("工龄", value().getTableHead().getConditionParams().get(0).getName());
        assertEquals(1, value().getTableBody().size());

        table.setTableBodyAndUpdateControl("[]");
        assertEquals("[]", sent("update").get("tableBody"));
        assertEquals(0, value().getTableBody().size());
        assertEquals("工龄", value().getTableHead().getConditionParams().get(0).getName());

        // An empty value yields an empty head and an empty JSON array for the body.
        table.setValue("");
        assertEquals("", table.getTableHead());
        assertEquals("[]", table.getTableBody());
    }

    @Test
    void rowCommandsGoToTheClient() {
        // Row index 0 is sent as number 1, while insertRow passes its priority through as given,
        // even when it is negative.
        table.addRow(0);
        assertEquals(Boolean.TRUE, command().get("addRow"));
        assertEquals(1, command().get("number"));
        table.insertRow(-2);
        assertEquals(-2, command().get("priority"));
        table.deleteRow(new int[]{1, 3});
        assertArrayEquals(new int[]{1, 3}, (int[]) command().get("priority"));
        int calls = view.getClientViewProxy().getCalls().size();
        // Inserting at 0 and deleting with an empty or null array send no call at all, which the
        // unchanged call count shows.
        table.insertRow(0);
        table.deleteRow(new int[0]);
        table.deleteRow(null);
        assertEquals(calls, view.getClientViewProxy().getCalls().size());
    }

    @Test
    void validatesHeadAndBody() {
        assertTrue(table.validate().getMsgList().isEmpty());
        // Blanks the condition param's name and operator. The body row has a blank condition value
        // and a result value, 1.5e, that is not a number.
        table.setTableHead(HEAD.replace("\"年龄\"", "\"\"").replace("\">\"", "\"\""));
        table.setTableBody("[{\"conditionValue\":{\"age\":{\"value\":\" \",\"opt\":\"=\"}},"
                + "\"resultValue\":{\"amount\":{\"value\":\"1.5e\",\"type\":\"number\",\"displayCondition\":\"金额\"}}}]");
        // Messages come head first, name before operator, then the rule's condition, then the
        // result value, whose message quotes displayCondition.
        assertEquals(Arrays.asList("请配置第1个条件参数名称。", "请配置第1个条件参数比较符。", "请配置第1个规则的条件。",
                "第1个规则结果（金额）的值必须是数字。"), table.validate().getMsgList());
    }
}
