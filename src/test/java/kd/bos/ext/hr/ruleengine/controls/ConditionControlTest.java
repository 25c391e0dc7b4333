/*
 * Exercises a condition control through a form view. setUp registers scene 7 with three parameters
 * and three targets, binds a request context, and attaches a subclass under the key condition.
 * Each test calls the control's setters, then reads what the control pushed to the client: either
 * the last setEntryProperty call or the forms it opened. The static helpers scene, type and row
 * are also imported by the other control tests in this package.
 */
package kd.bos.ext.hr.ruleengine.controls;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Host;

class ConditionControlTest {
    /** A condition control of an application. */
    public static class SalaryCondition extends ConditionControl {
    }

    private FormView view;
    private SalaryCondition control;

    @BeforeEach
    void setUp() {
        // Host is reset before this test registers its own scene and target rows, so lookups only
        // see what this setUp adds.
        Host.reset();
        RequestContext ctx = new RequestContext();
        // The tenant and account ids feed the target ids the control builds: tenant ierp-01,
        // account 9 and target 51 come back as ierp01_9_51.
        ctx.setTenantId("ierp-01");
        ctx.setAccountId("9");
        RequestContext.set(ctx);
        // Each array fills the entry columns in the order paramnumber, paramname, paramtype,
        // datatype, ismore. grade is marked ismore with true, and amount is an output param.
        scene(7L, new String[]{"age", "年龄", "input", "number", null}, new String[]{"grade", "职级", "input", "string", "true"},
                new String[]{"amount", "金额", "output", "number", null});
        DynamicObjectType target = type("brm_target", "id", "name", "returntype", "dateFormat", "scene", "enable", "status");
        // Only target 51 is both enabled with 1 and at status C. 52 is disabled and 53 is at
        // status A, and the scene test expects exactly one target back.
        Host.rows("brm_target").add(row(target, 51L, "司龄", "number", null, 7L, "1", "C"));
        Host.rows("brm_target").add(row(target, 52L, "停用", "number", null, 7L, "0", "C"));
        Host.rows("brm_target").add(row(target, 53L, "暂存", "number", null, 7L, "1", "A"));
        view = new FormView(new FormShowParameter());
        control = new SalaryCondition();
        control.setKey("condition");
        view.addControl(control);
    }

    /**
     * Builds a brm_scene object holding an id and a paramentry collection, with one entry row per
     * array, and adds it to the brm_scene rows in Host. Values map by position onto the entry
     * properties, so a shorter array leaves the trailing columns unset.
     */
    static void scene(long id, String[]... params) {
        EntryType item = new EntryType("paramentry");
        for (String f : new String[]{"paramnumber", "paramname", "paramtype", "datatype", "ismore", "entitynumber", "ismulti", "dateformat"}) {
            item.addProperty(new DynamicSimpleProperty(f, Object.class, null));
        }
        MainEntityType type = new MainEntityType("brm_scene");
        type.setPrimaryKey(type.addProperty(new LongProp("id")));
        type.addProperty(new EntryProp("paramentry", item));
        DynamicObject scene = new DynamicObject(type);
        scene.set("id", id);
        for (String[] p : params) {
            DynamicObject r = scene.getDynamicObjectCollection("paramentry").addNew();
            for (int i = 0; i < p.length; i++) {
                r.set(item.getProperties().get(i).getName(), p[i]);
            }
        }
        Host.rows("brm_scene").add(scene);
    }

    /** A type of plain fields. */
    static DynamicObjectType type(String name, String... fields) {
        DynamicObjectType type = new DynamicObjectType(name);
        for (String f : fields) {
            type.addProperty(new DynamicSimpleProperty(f, Object.class, null));
        }
        return type;
    }

    /**
     * Sets values onto the type's properties by position, so the values must come in the same
     * order as the field names passed to type.
     */
    static DynamicObject row(DynamicObjectType type, Object... values) {
        DynamicObject row = new DynamicObject(type);
        for (int i = 0; i < values.length; i++) {
            row.set(type.getProperties().get(i).getName(), values[i]);
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> lastUpdate() {
        // Only the latest setEntryProperty call counts. Its second element must be the control
        // key, and its fourth element is the payload map.
        List<Object[]> calls = view.getClientViewProxy().getCalls("setEntryProperty");
        Object[] call = calls.get(calls.size() - 1);
        assertEquals("condition", call[1]);
        return (Map<String, Object>) call[3];
    }

    /**
     * One condition T01 on age greater than 30, with T01 as the whole expression string.
     */
    private static final String CONDITION = "{\"conditionList\":[{\"name\":\"T01\",\"param\":\"age\",\"paramType\":\"number\","
            + "\"operators\":\">\",\"valueType\":\"2\",\"value\":\"30\"}],\"conditionExpressList\":[{\"name\":\"T01\"}],"
            + "\"conditionExpressStr\":\"T01\"}";

    @Test
    void opensTheExpressionViewWithTheConditionsAndOperators() {
        control.setValue(CONDITION);
        LinkedHashMap<String, Object> args = new LinkedHashMap<>();
        args.put("comparisonOpt", Arrays.asList(">", "="));
        // The first open passes operators and the second passes none. The first shown form carries
        // the operators serialized as JSON, and the second must lack comparisonOpt altogether.
        control.openExpressView(args);
        control.openExpressView();

        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("brm_express_view", shown.getFormId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(CONDITION, shown.getCustomParam("conditions"));
        assertEquals("[\">\",\"=\"]", shown.getCustomParam("comparisonOpt"));
        assertNull(view.getShownForms().get(1).getCustomParam("comparisonOpt"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void sceneSendsInputParamsWithTheTargetsGroup() {
        // The target flag is set before setScene, which is the call that sends the params.
        control.setContainTarget(true);
        control.setScene("7");

        List<Map<String, String>> params = (List<Map<String, String>>) lastUpdate().get("param");
        assertEquals(2, params.size());
        assertEquals("age", params.get(0).get("id"));
        // Besides age, the second entry is the target group. grade, flagged ismore, stays absent
        // until showMoreSceneParams is turned on below, and the output param amount never appears.
        assertEquals("指标", params.get(1).get("text"));
        List<Map<String, String>> targets = SerializationUtils.fromJsonStringToList(params.get(1).get("children"), Map.class);
        assertEquals(1, targets.size());
        assertEquals("ierp01_9_51", targets.get(0).get("id"));
        assertEquals("true", targets.get(0).get("target"));
        Map<String, List<Map<String, String>>> valueParam = (Map<String, List<Map<String, String>>>) lastUpdate().get("valueParam");
        assertEquals("age", valueParam.get("number").get(0).get("id"));

        // more scene params, no targets, limited by the param keys set before the scene
        control.setShowMoreSceneParams(true);
        control.setContainTarget(false);
        control.setParamKeys("grade");
        // Setting the scene again resends the params under the new flags, and the param keys leave
        // only grade.
        control.setScene("7");
        params = (List<Map<String, String>>) lastUpdate().get("param");
        assertEquals(1, params.size());
        assertEquals("grade", params.get(0).get("paramNumber"));
    }

    @Test
    void givesTheExpressionTextAndValidates() {
        // With no value, the expression text is empty and validation reports the missing condition
        // part. After CONDITION is set, the text is T01 and no messages remain.
        assertEquals("", control.getConditionExpress().get("value"));
        assertEquals("请配置条件部分。", control.validate().getMsgList().get(0));

        control.setValue(CONDITION);
        assertEquals("T01", control.getConditionExpress().get("value"));
        assertTrue(control.validate().getMsgList().isEmpty());
    }
}
