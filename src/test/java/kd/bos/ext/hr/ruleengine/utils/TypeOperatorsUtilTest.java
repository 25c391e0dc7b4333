/*
 * Checks the per-type comparison operator catalogue that TypeOperatorsUtil builds. It covers which
 * RuleOperatorEnum values each ParamTypeEnum value offers and in what order, and shows that the
 * cached map is kept per request language. It also shows that the operators needing no value are
 * exactly the two null checks, the two today-bounded comparisons and the date range operators.
 * Each test installs an empty RequestContext and removes it afterwards.
 */
package kd.bos.ext.hr.ruleengine.utils;

import static kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.ext.hr.ruleengine.enums.ParamTypeEnum;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.lang.Lang;
import kd.bos.standin.Host;

class TypeOperatorsUtilTest {
    @BeforeEach
    void setUp() {
        Host.reset();
        // The language comes from this context, as the switch to en_US later in the test shows, so
        // a context must be present.
        RequestContext.set(new RequestContext());
    }

    @AfterEach
    void tearDown() {
        // Cleared so this thread-bound context does not carry into tests that set their own.
        RequestContext.set(null);
    }

    /**
     * Maps each catalogue entry back to its enum by the "value" string. An unknown value becomes
     * null, which then fails the list comparison.
     */
    private static List<RuleOperatorEnum> ops(List<Map<String, String>> list) {
        return list.stream().map(m -> Arrays.stream(RuleOperatorEnum.values()).filter(o -> o.getValue().equals(m.get("value")))
                .findFirst().orElse(null)).collect(Collectors.toList());
    }

    @Test
    void catalogueHasEveryTypeAndIsKeptPerLanguage() {
        Map<String, List<Map<String, String>>> map = TypeOperatorsUtil.getComparisonOperatorsMap();
        assertEquals(ParamTypeEnum.values().length, map.size());
        for (ParamTypeEnum type : ParamTypeEnum.values()) {
            assertFalse(map.get(type.getValue()).isEmpty(), type.name());
        }
        // basedata and dynamicobject share one list instance rather than equal copies.
        assertSame(map.get("basedata"), map.get("dynamicobject"));
        // Texts are localized: under the default context the first boolean operator reads "等于"
        // (equals).
        assertEquals("等于", map.get("boolean").get(0).get("text"));
        // A second call in the same language returns the cached map itself.
        assertSame(map, TypeOperatorsUtil.getComparisonOperatorsMap());

        // After switching to English, a different map is built and then cached in its own right,
        // while the no-cache variant returns a new map.
        RequestContext.get().setLang(Lang.en_US);
        Map<String, List<Map<String, String>>> english = TypeOperatorsUtil.getComparisonOperatorsMap();
        assertNotSame(map, english);
        assertSame(english, TypeOperatorsUtil.getComparisonOperatorsMap());
        assertNotSame(map, TypeOperatorsUtil.getComparisonOperatorsMapNoCache());
    }

    @Test
    void listsTheOperatorsOfEachType() {
        Map<String, List<Map<String, String>>> map = TypeOperatorsUtil.getComparisonOperatorsMapNoCache();
        assertEquals(Arrays.asList(EQUAL, NOT_EQUAL), ops(map.get("boolean")));
        assertEquals(Arrays.asList(EQUAL, NOT_EQUAL, IN, NOT_IN, IS_NULL, IS_NOT_NULL, CONTAINS, NOT_CONTAINS, STARTS_WITH, ENDS_WITH),
                ops(map.get("string")));
        assertEquals(Arrays.asList(EQUAL, NOT_EQUAL, LESS_THAN, GREATER_THAN, LESS_OR_EQUAL, GREATER_OR_EQUAL), ops(map.get("number")));
        List<RuleOperatorEnum> object = Arrays.asList(IN, NOT_IN, EQUAL, NOT_EQUAL, IS_NULL, IS_NOT_NULL);
        assertEquals(object, ops(map.get("dynamicobject")));
        assertEquals(Arrays.asList(IN, NOT_IN, EQUAL, NOT_EQUAL, IS_NULL, IS_NOT_NULL, IS_OR_IS_SUB, NOT_IS_OR_IS_SUB), ops(map.get("adminorg")));
        List<RuleOperatorEnum> mulObject = Arrays.asList(IN, NOT_IN, MUL_EQUAL, MUL_NOT_EQUAL, CONTAINS, NOT_CONTAINS, IS_NULL, IS_NOT_NULL);
        assertEquals(mulObject, ops(map.get("muldynamicobject")));
        assertEquals(mulObject, ops(map.get("muladminorg")));
        // These two types have equal but separate lists, unlike basedata and dynamicobject.
        assertNotSame(map.get("muldynamicobject"), map.get("muladminorg"));
        assertEquals(Arrays.asList(EQUAL, NOT_EQUAL, IN, NOT_IN, IS_NULL, IS_NOT_NULL), ops(map.get("enum")));
        assertEquals(Arrays.asList(MUL_EQUAL, MUL_NOT_EQUAL, IS_NULL, IS_NOT_NULL), ops(map.get("mulenum")));
        assertEquals(Arrays.asList(EQUAL, NOT_EQUAL, IS_NULL, IS_NOT_NULL, LESS_THAN, LESS_OR_EQUAL, LESS_OR_EQUALS_TODAY, GREATER_THAN,
                GREATER_OR_EQUAL, GREATER_OR_EQUALS_TODAY, TODAY, YESTERDAY, TOMORROW, THIS_WEEK, LAST_WEEK, NEXT_WEEK, THIS_MONTH,
                LAST_MONTH, NEXT_MONTH, LAST3MONTH, NEXT3MONTH, THIS_QUARTER, LAST_QUARTER, NEXT_QUARTER, THIS_YEAR, LAST_YEAR,
                NEXT_YEAR), ops(map.get("date")));
    }

    @Test
    void onlyTheNullAndDateRangeOperatorsNeedNoValue() {
        // Collects every operator for which isNeedValue is false, in enum declaration order.
        List<RuleOperatorEnum> noValue = Arrays.stream(RuleOperatorEnum.values()).filter(o -> !RuleValidateUtil.isNeedValue(o.getValue()))
                .collect(Collectors.toList());
        List<RuleOperatorEnum> date = ops(TypeOperatorsUtil.getDateComparisonOperators());
        // Everything from TODAY to the end of the date list is a range operator. It is copied into
        // a new list so that addAll below does not write through the subList view.
        List<RuleOperatorEnum> expected = date.subList(date.indexOf(TODAY), date.size()).stream().collect(Collectors.toList());
        expected.addAll(0, Arrays.asList(IS_NULL, IS_NOT_NULL, LESS_OR_EQUALS_TODAY, GREATER_OR_EQUALS_TODAY));
        // Sorting by enum order makes the comparison independent of how the expected list was put
        // together.
        assertEquals(expected.stream().sorted().collect(Collectors.toList()), noValue);
    }
}
