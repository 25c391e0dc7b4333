/*
 * Tests the F7 list opening, the F7 callback and the lookup defaults of the rule controls. setUp
 * binds a request context and registers metadata for an employee entity with an org field and a
 * grade base-data field, plus the grade, admin-org and query entities. It then attaches a
 * condition subclass under the key cond. openParamF7 turns the client's argument map into a
 * ListShowParameter with filters, selected rows and a close-callback action id. getF7CallBack
 * later reads that action id to turn the selected rows into id, name and number lists.
 */
package kd.bos.ext.hr.ruleengine.controls;

import static org.junit.jupiter.api.Assertions.*;
import static kd.bos.ext.hr.ruleengine.controls.ConditionControlTest.row;
import static kd.bos.ext.hr.ruleengine.controls.ConditionControlTest.scene;
import static kd.bos.ext.hr.ruleengine.controls.ConditionControlTest.type;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;

class IRuleTest {
    /** A condition control of an application, with its own list filters. */
    public static class GradeCondition extends ConditionControl {
        /**
         * The map is keyed by entity number and holds a JSON list of filters. It reaches the
         * admin-org list as a list filter, and also inside bizQFilterKey with the field prefixed
         * by adminorg.
         */
        @Override
        public Map<String, String> getFilterMap() {
            return Collections.singletonMap("haos_adminorghrf7",
                    SerializationUtils.toJsonString(Collections.singletonList(new QFilter("number", "=", "A01"))));
        }
    }

    private FormView view;
    private GradeCondition control;

    @BeforeEach
    void setUp() {
        Host.reset();
        RequestContext ctx = new RequestContext();
        ctx.setTenantId("9t");
        ctx.setAccountId("acct");
        RequestContext.set(ctx);
        MainEntityType employee = entity(new MainEntityType("hrpi_employee"));
        OrgProp org = employee.addProperty(new OrgProp("org", "haos_adminorghrf7"));
        // Org function 01 and view scheme vs1 come back as custom params of the org list.
        org.setOrgFunc("01");
        org.setOrgViewScheme(new OrgViewSchemeProp("vs1"));
        employee.addProperty(new BasedataProp("grade", "hrpi_grade"));
        // The grade entity gets enable and status fields, and the grade list carries enable = 1
        // and status = C filters ahead of the client's own filter.
        entity(new MainEntityType("hrpi_grade")).addProperty(new TextProp("enable"));
        Host.entityType("hrpi_grade").addProperty(new TextProp("status"));
        entity(new MainEntityType("haos_adminorghrf7"));
        entity(new QueryEntityType("hrpi_empq"));
        view = new FormView(new FormShowParameter());
        control = new GradeCondition();
        control.setKey("cond");
        view.addControl(control);
    }

    /**
     * Adds an id primary key and registers the type in Host, so that openParamF7 can find the
     * entity's metadata.
     */
    private static MainEntityType entity(MainEntityType type) {
        type.setPrimaryKey(type.addProperty(new LongProp("id")));
        Host.registerEntityType(type);
        return type;
    }

    /** Opens the list as the client asks with these arguments (key, value ...), and gives the list shown last. */
    private ListShowParameter open(GradeCondition control, Object... args) {
        // The arguments alternate key and value, so an odd count fails on args[i + 1].
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            map.put((String) args[i], args[i + 1]);
        }
        // The callback name cb becomes the second part of the action id, after the control key.
        control.openParamF7(control, map, "cb");
        return view.getShownForms().isEmpty() ? null : (ListShowParameter) view.getShownForms().get(view.getShownForms().size() - 1);
    }

    private static List<String> filters(List<QFilter> filters) {
        return filters.stream().map(QFilter::toString).collect(Collectors.toList());
    }

    @Test
    void openParamF7OpensTheListOfTheParamEntity() {
        String filters = SerializationUtils.toJsonString(Collections.singletonList(new QFilter("number", "like", "G%").toSerializedString()));
        // The second segment of paramNumber names the entity and the third its field, so grade
        // resolves to its base-data entity hrpi_grade. With isMulti true, the value 11,12 becomes
        // the selected rows 11 and 12.
        ListShowParameter list = open(control, "entityNumber", "hrpi_employee", "paramNumber", "p.hrpi_employee.grade.x", "index", 3,
                "isMulti", "true", "value", "11,12", "filters", filters);
        assertEquals("hrpi_grade", list.getBillFormId());
        assertTrue(list.isMultiSelect());
        assertEquals(GradeCondition.class.getName(), list.getCloseCallBack().getClassName());
        // The action id joins the control key, the callback name, the param index and the list
        // entity with !, as in cond!cb!3!hrpi_grade.
        assertEquals("cond!cb!3!hrpi_grade", list.getCloseCallBack().getActionId());
        assertEquals(Arrays.asList("enable = 1", "status = C", "number like G%"), filters(list.getListFilterParameter().getQFilters()));
        assertArrayEquals(new Long[]{11L, 12L}, list.getSelectedRows());
        assertTrue(list.isShowUsed());

        // an admin org of the employee: org function, view scheme, structure and query settings
        list = open(control, "entityNumber", "hrpi_employee", "paramNumber", "p.hrpi_employee.org.x", "index", 3, "isMulti", "false", "value", "5");
        assertEquals("01", list.getCustomParam("orgFuncId"));
        assertEquals("vs1", list.getCustomParam("orgViewSchemeNumber"));
        assertEquals(Arrays.asList("number = A01"), filters(list.getListFilterParameter().getQFilters()));
        // Structure project 1010 is also the one whose structnumber the callback test reads for
        // admin orgs.
        assertEquals("[\"1010\"]", list.getCustomParam("struct_project_ids"));
        assertEquals("1 = 1 AND (adminorg.number = A01)",
                QFilter.fromSerializedString(list.getCustomParam("bizQFilterKey")).toString());
        assertTrue(list.isF7ClickByFilter());
        assertEquals("1", list.getCustomParam("queryDate"));
        assertEquals(Boolean.TRUE, list.getCustomParam("isIncludeFuture"));
        assertEquals("boid", list.getCustomParam("returnType"));
        assertNull(list.getSelectedRows());

        // a base-data field reached through an entry of the employee
        EntryType workexp = new EntryType("workexp");
        workexp.addProperty(new BasedataProp("company", "bd_company"));
        Host.entityType("hrpi_employee").addProperty(new EntryProp("workexp", workexp));
        entity(new MainEntityType("bd_company"));
        list = open(control, "entityNumber", "hrpi_employee", "paramNumber", "emp.hrpi_employee.workexp.company.id", "index", 4,
                "isMulti", "false", "value", "7");
        assertEquals("bd_company", list.getBillFormId());

        // an entity with no metadata: an error, no list
        assertSame(list, open(control, "entityNumber", "nothing", "index", "0", "isMulti", "false"));
        assertEquals(Arrays.asList("打开实体nothing列表异常"), view.getNotifications());
    }

    @Test
    void openParamF7MapsTheQueryListForms() {
        // This override routes the lists through the query entity hrpi_empq, with name and
        // empnumber as its name and number fields.
        GradeCondition query = new GradeCondition() {
            @Override
            public F7Param getF7Param(String[] entities) {
                return new F7Param("hrpi_empq", entities[0], "name", "empnumber");
            }
        };
        query.setKey("cond");
        view.addControl(query);
        // Each pair maps the requested entity to the list form that is shown. Any other entity
        // falls back to hrcs_querylistf7.
        String[][] forms = {{"hrpi_assignf7querylist", "hrpi_employeequerylistf7"}, {"hrpi_emptreef7querylist", "hrpi_employeorgquerlistf7"},
                {"hsbs_empposf7querylist", "hsbs_employeequerylistf7"}, {"soebs_cadrefilef7list", "soebs_mngorgtreelistf7"},
                {"other", "hrcs_querylistf7"}};
        for (String[] form : forms) {
            ListShowParameter list = open(query, "entityNumber", form[0], "index", "0", "isMulti", "false");
            assertEquals(form[1], list.getFormId());
            assertEquals(form[0], list.getBillFormId());
            // For query lists, the action id also carries the name and number field names.
            assertEquals("cond!cb!0!hrpi_empq!name!empnumber", list.getCloseCallBack().getActionId());
            assertEquals("empnumber", list.getCustomParam("numberKey"));
        }
    }

    private static ListSelectedRow selected(Object pk, String name, String number, String billNo) {
        ListSelectedRow row = new ListSelectedRow(pk);
        row.setName(name);
        row.setNumber(number);
        row.setBillNo(billNo);
        return row;
    }

    /**
     * Runs the callback for param index 2, with the given rows as the closed list's selection.
     */
    private Map<String, Object> callBack(String actionId, ListSelectedRow... rows) {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        selected.addAll(Arrays.asList(rows));
        return control.getF7CallBack("2", new ClosedCallBackEvent(view, actionId, selected));
    }

    @Test
    void f7CallBackListsIdsNamesAndNumbers() {
        // Two identical rows for 11 collapse to one id. A missing name falls back to the bill
        // number, so 12 gives B-1. An empty name falls back to the primary key, so 13 gives 13. A
        // missing number also falls back to the bill number.
        Map<String, Object> result = callBack("cond!cb!2!hrpi_grade", selected(11L, "甲", "G1", null),
                selected(11L, "甲", "G1", null), selected(12L, null, null, "B-1"), selected(13L, "", "G3", null));
        assertEquals(Arrays.asList("11", "12", "13"), result.get("idList"));
        assertEquals(Arrays.asList("甲", "B-1", "13"), result.get("nameList"));
        assertEquals(Arrays.asList("G1", "B-1", "G3"), result.get("numberList"));
        // Long keys give false. The string key a1 below gives true, and a null selection gives a
        // null result.
        assertEquals(false, result.get("valueIdIsString"));
        assertEquals("2", result.get("index"));

        assertEquals(true, callBack("cond!cb!2!hrpi_grade", selected("a1", "乙", "S1", null)).get("valueIdIsString"));
        assertNull(control.getF7CallBack("2", new ClosedCallBackEvent(view, "cond!cb!2!hrpi_grade", null)));
    }

    @Test
    void f7CallBackLooksUpQueryNamesAndOrgStructureNumbers() {
        // The structure rows link org 5 to project 1010 and to project 2000. Only the 1010 row
        // supplies the number.
        DynamicObjectType struct = type("haos_adminorgstruct", "adminorg", "structproject", "structnumber");
        Host.rows("hrpi_empq").add(row(type("hrpi_empq", "id", "name", "empnumber"), 21L, "张三", "E21"));
        Host.rows("haos_adminorgstruct").add(row(struct, 5L, 1010L, "01.05"));
        Host.rows("haos_adminorgstruct").add(row(struct, 5L, 2000L, "X"));

        // The query entity and field names are read back from the action id. The name and number
        // come from the hrpi_empq row with id 21.
        Map<String, Object> result = callBack("cond!cb!2!hrpi_empq!name!empnumber", selected(21L, null, null, null));
        assertEquals(Arrays.asList("张三"), result.get("nameList"));
        assertEquals(Arrays.asList("E21"), result.get("numberList"));
        result = callBack("cond!cb!2!haos_adminorghrf7", selected(5L, "总部", "HQ", null), selected(6L, "分部", "BR", null));
        // Org 5 gets structnumber 01.05 from project 1010. Org 6 has no structure row and gets
        // null.
        assertEquals(Arrays.asList("01.05", null), result.get("numberList"));
    }

    @Test
    void lookupDefaultsGiveParamsTargetsAndF7Settings() {
        // more is flagged ismore, and target 8 carries the date format yyyy-MM.
        scene(7L, new String[]{"age", "年龄", "input", "number"}, new String[]{"more", "更多", "input", "date", "true"},
                new String[]{"amount", "金额", "output", "number"});
        Host.rows("brm_target").add(row(type("brm_target", "id", "name", "returntype", "dateFormat", "scene", "enable", "status"),
                8L, "司龄", "date", "yyyy-MM", 7L, "1", "C"));

        List<Map<String, String>> params = control.getInputParamContainTarget(7L);
        // The second entry is the target group, which has no id.
        assertEquals(Arrays.asList("age", null), params.stream().map(p -> p.get("id")).collect(Collectors.toList()));
        assertEquals("yyyy-MM", control.getTarget(7L).get(0).get("dateFormat"));
        // Without targets only age remains: more is flagged ismore, and amount is an output param.
        assertEquals(1, control.getInputParamNoContainTarget(7L).size());
        assertEquals(2, control.getInputValueParam(7L).size());

        ResultControlTest.SalaryResult result = new ResultControlTest.SalaryResult();
        // A result control gives the output params. amount is the scene's only output param, and
        // the result control's only comparison operator is =.
        assertEquals("amount", result.getOutputParamData(7L, null).get(0).get("id"));
        assertEquals(Arrays.asList("="), result.getComparisonOperators().stream().map(m -> m.get("value")).collect(Collectors.toList()));

        // A null base-data prop gives a parameter with no entity, and a bill reference gives its
        // bill entity. A two-element array gives its first element, and a three-element array
        // gives its second.
        assertNull(control.getF7Param((BasedataProp) null).getEntityNumber());
        assertEquals("bill", control.getF7Param(new RefBillProp("r", "bill")).getEntityNumber());
        assertEquals("a", control.getF7Param(new String[]{"a", "b"}).getEntityNumber());
        assertEquals("b", control.getF7Param(new String[]{"a", "b", "c"}).getEntityNumber());
    }
}
