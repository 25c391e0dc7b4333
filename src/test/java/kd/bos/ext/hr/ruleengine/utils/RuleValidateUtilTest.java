/*
 * Exercises the RuleValidateUtil validators for decision tables, condition expressions, rule
 * results, default and roster results, targets and rule-test conditions. Each test asserts the
 * exact ordered list of messages a validator returns, and an empty list means the input passed.
 * Test JSON is written with single quotes and turned into real JSON by j. The condition helper
 * always declares T01 to T03 in conditionExpressList, while only the conditions passed in go into
 * conditionList.
 */
package kd.bos.ext.hr.ruleengine.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.Host;

class RuleValidateUtilTest {
    @BeforeEach
    void setUp() {
        Host.reset();
    }

    /** JSON written with single quotes. */
    private static String j(String text) {
        // Every single quote is replaced, so a test value cannot carry an apostrophe of its own.
        return text.replace('\'', '"');
    }

    /**
     * express becomes conditionExpressStr. Names used in it must be among the declared T01 to T03,
     * so any other name, such as T05, is reported as a condition that could not be fetched.
     */
    private static String condition(String express, String... conditions) {
        return j("{'conditionList':[" + String.join(",", conditions) + "],'conditionExpressList':[{'name':'T01'},{'name':'T02'},"
                + "{'name':'T03'}],'conditionExpressStr':'" + express + "'}");
    }

    /**
     * Builds one condition entry with paramType fixed to number, so a non-numeric value with
     * valueType "2" is reported as not a number.
     */
    private static String cond(String name, String param, String opt, String valueType, String value) {
        return "{'name':'" + name + "','param':'" + param + "','paramType':'number','operators':'" + opt + "','valueType':'"
                + valueType + "','value':'" + value + "'}";
    }

    private static String results(String... results) {
        return j("{'resultList':[" + String.join(",", results) + "]}");
    }

    /**
     * A result entry with number paramType and valueType "2", so its value gets the numeric format
     * and range checks.
     */
    private static String result(String param, String value) {
        return "{'param':'" + param + "','paramType':'number','valueType':'2','value':'" + value + "'}";
    }

    /**
     * A complete condition, age > 30, that produces no message.
     */
    private static final String OK = cond("T01", "age", ">", "2", "30");

    @Test
    void validatesEachPartOfARule() {
        String table = j("{'tableHead':{'conditionParams':[{'index':1,'name':'年龄','opt':{'value':'>'}}],'resultParams':[{'index':1,"
                + "'name':'金额'}]},'tableBody':[{'conditionValue':{'age':{'value':'30'}},'resultValue':{'amount':{'value':'1'}}}]}");
        assertTrue(RuleValidateUtil.validDecisionTable(table).getMsgList().isEmpty());
        assertTrue(RuleValidateUtil.validCondition(condition("T01", OK)).getMsgList().isEmpty());
        assertEquals(Arrays.asList("请配置条件部分。"), RuleValidateUtil.validCondition(null).getMsgList());
        // The extra true lets an empty conditionList pass without the missing-condition message.
        assertTrue(RuleValidateUtil.validCondition(j("{'conditionList':[]}"), true).getMsgList().isEmpty());
        assertTrue(RuleValidateUtil.validRuleResult(results(result("amount", "1"))).getMsgList().isEmpty());
        assertEquals(Arrays.asList("请配置默认结果。"), RuleValidateUtil.validDefaultResult("").getMsgList());
        assertEquals(Arrays.asList("请配置特殊名单结果。"), RuleValidateUtil.validRosterResult(results()).getMsgList());
        assertEquals(Arrays.asList("请配置特殊名单条件。"), RuleValidateUtil.validRosterCondition(null).getMsgList());
        // A blank result and a non-numeric "otherwise" value "x" for a number target are both
        // reported, result first.
        assertEquals(Arrays.asList("请配置结果部分。", "否则的值必须是数字。"),
                RuleValidateUtil.validTarget(condition("T01", OK), "number", " ", "x").getMsgList());
        // Entries are numbered from 1. Only the second fails: 1.5 is a number, the string-typed
        // entry is not checked, and the entry without a value raises nothing.
        assertEquals(Arrays.asList("第2个规则条件的值必须是数字。"), RuleValidateUtil.validRuleTestCondition(
                j("[{'type':'number','value':1.5},{'type':'number','value':'a'},{'type':'string','value':'a'},{'type':'number'}]")).getMsgList());
    }

    @Test
    void reportsMissingParamComparatorAndValue() {
        // T01 lacks a param. T02 lacks a comparator, and both its valueType "0" and its blank
        // value are reported. T03 uses is_null, which needs no value, so it passes.
        List<String> msgs = RuleValidateUtil.validCondition(condition("T01 and T02 and T03", cond("T01", "", "=", "2", "1"),
                cond("T02", "age", "", "0", " "), cond("T03", "age", "is_null", "0", ""))).getMsgList();
        assertEquals(Arrays.asList("请配置条件T01的参数。", "请配置条件T02的比较符。", "请配置条件T02的值类型。", "请配置条件T02的值。"), msgs);

        // decision table rows: a required org condition, an operator that needs no value, an empty row
        String body = j("[{'conditionValue':{'org':{'value':'','isMinOrgFirst':'true','displayCondition':'部门'}},'resultValue':{'a':{'value':'1'}}},"
                + "{'conditionValue':{'d':{'value':'','opt':'-1m'}},'resultValue':{'a':{'value':' '}}},"
                + "{'conditionValue':{'d':{'value':'','opt':'='}}}]");
        // Row 1's org condition with isMinOrgFirst is reported as empty, named by its
        // displayCondition. Row 2's operator needs no value, but its blank result is reported. Row
        // 3 has neither a filled condition nor a result.
        assertEquals(Arrays.asList("第1个规则条件（部门）不能为空。", "请配置第2个规则的结果。", "请配置第3个规则的条件。", "请配置第3个规则的结果。"),
                RuleValidateUtil.validDecisionTableBody(body).getMsgList());
        // Head params are numbered by their index field, so the only condition param, with index
        // 2, is reported as the second.
        assertEquals(Arrays.asList("请配置第2个条件参数名称。", "请配置第2个条件参数比较符。"), RuleValidateUtil.validDecisionTableHead(
                j("{'conditionParams':[{'index':2}],'resultParams':[{'index':1,'name':'a'}]}")).getMsgList());
    }

    @Test
    void checksNumberFormatAndRange() {
        // Ten decimal places pass and eleven fail. 9223372036854775808 is 2^63, one above the long
        // maximum, so it is out of range, while -2^63, the long minimum, passes.
        List<String> msgs = RuleValidateUtil.validRuleResult(results(result("a", "1.1234567890"), result("b", "x1"),
                result("c", "1.12345678901"), result("d", "9223372036854775808"), result("e", "-9223372036854775808"))).getMsgList();
        assertEquals(Arrays.asList("第2条规则结果的值必须是数字。", "第3条规则结果的值的小数位数最多10位。",
                "第4条规则结果的值范围必须位于[-9223372036854775808，9223372036854775807]之间。"), msgs);
        assertEquals(Arrays.asList("条件T01的值必须是数字。"),
                RuleValidateUtil.validCondition(condition("T01", cond("T01", "age", ">", "2", "abc"))).getMsgList());
        // The cell carries type number, so "3a" is rejected, and the message names the cell by its
        // displayCondition.
        assertEquals(Arrays.asList("第1个规则条件（年龄）的值必须是数字。"), RuleValidateUtil.validDecisionTableBody(
                j("[{'conditionValue':{'age':{'value':'3a','type':'number','displayCondition':'年龄'}},'resultValue':{'a':{'value':'1'}}}]")).getMsgList());
    }

    @Test
    void checksTheExpressionShapeBracketsAndOperands() {
        String t1 = cond("T01", "age", ">", "2", "1");
        // Tokens must be separated by spaces. A spaced expression with brackets passes, two names
        // with no operator between them are a shape error, and an unclosed bracket is a count
        // error.
        assertTrue(RuleValidateUtil.validCondition(condition("( T01 and T02 ) or T03", t1)).getMsgList().isEmpty());
        assertEquals(Arrays.asList("条件逻辑表达式配置错误。"), RuleValidateUtil.validCondition(condition("T01 T02", t1)).getMsgList());
        assertEquals(Arrays.asList("条件逻辑表达式的括号个数不匹配。"), RuleValidateUtil.validCondition(condition("( T01 and T02", t1)).getMsgList());
        // T1 is reported as an invalid token. T05 is well formed but not declared, so it is
        // reported as a condition that could not be fetched.
        assertEquals(Arrays.asList("条件逻辑表达式中存在无效字符T1。", "获取条件T05失败，请删除后重新配置。"),
                RuleValidateUtil.validCondition(condition("T1 or T05", t1)).getMsgList());
        // A bracket glued to a name makes the whole token invalid, so both "(T01" and "T02)" are
        // reported.
        assertEquals(Arrays.asList("条件逻辑表达式中存在无效字符(T01。", "条件逻辑表达式中存在无效字符T02)。"),
                RuleValidateUtil.validCondition(condition("(T01 and T02)", t1)).getMsgList());
    }

    @Test
    void reportsRepeatedResultParams() {
        // The empty check comes before the repeat check. The second "a" repeats the first. The
        // third entry's empty param is reported only as empty. The fourth is both empty and a
        // repeat of the third's empty param.
        assertEquals(Arrays.asList("第2条默认结果的参数重复。", "请配置第3条默认结果的参数。", "请配置第4条默认结果的参数。", "第4条默认结果的参数重复。"),
                RuleValidateUtil.validDefaultResult(results(result("a", "1"), result("a", "2"), result("", "3"), result("", "4"))).getMsgList());
    }

    @Test
    void numbersRosterConditionsFromTheirIndex() {
        // Roster conditions are numbered index + 1, so index 2 is reported as the third. The
        // complete entry with index 0 raises nothing.
        assertEquals(Arrays.asList("请配置特殊名单第3个条件的参数。", "请配置特殊名单第3个条件的值。"), RuleValidateUtil.validRosterCondition(
                j("{'rosterList':[{'index':2,'param':'','value':' '},{'index':0,'param':'a','value':'b'}]}")).getMsgList());
    }
}
