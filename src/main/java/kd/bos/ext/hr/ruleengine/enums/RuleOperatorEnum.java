/*
 * The comparison operators a rule condition can use. Each constant holds its stored code, a
 * default Chinese label and a resource key, and the label is localized only when it is read.
 * getOperatorMap packs the code and the label into the two-key shape that
 * DecisionConditionParamInfo.opt also uses.
 */
package kd.bos.ext.hr.ruleengine.enums;

import java.util.Map;

import com.google.common.collect.Maps;

import kd.bos.dataentity.resource.ResManager;

/**
 * 规则比较符
 * <p>
 * Operators that need no value have codes ending in d, w, m, q or y (a day, week, month, quarter
 * or year relative to today), plus is_null and is_not_null; no other code ends in those letters,
 * as RuleValidateUtil.isNeedValue reads them.
 */
public enum RuleOperatorEnum {
    EQUAL("=", "等于", "RuleOperatorEnum_0"),
    NOT_EQUAL("!=", "不等于", "RuleOperatorEnum_1"),
    IS_NULL("is_null", "为空", "RuleOperatorEnum_2"),
    IS_NOT_NULL("is_not_null", "不为空", "RuleOperatorEnum_3"),
    LESS_THAN("<", "小于", "RuleOperatorEnum_4"),
    LESS_OR_EQUAL("<=", "小于等于", "RuleOperatorEnum_5"),
    /**
     * Relative codes are an offset plus a unit: "-1m" is last month and "3m" the next three
     * months. A "<=" or ">=" prefix bounds the range at today.
     */
    LESS_OR_EQUALS_TODAY("<=0d", "小于等于今天", "RuleOperatorEnum_6"),
    GREATER_THAN(">", "大于", "RuleOperatorEnum_7"),
    GREATER_OR_EQUAL(">=", "大于等于", "RuleOperatorEnum_8"),
    GREATER_OR_EQUALS_TODAY(">=0d", "大于等于今天", "RuleOperatorEnum_9"),
    TODAY("0d", "今天", "RuleOperatorEnum_10"),
    YESTERDAY("-1d", "昨天", "RuleOperatorEnum_11"),
    TOMORROW("1d", "明天", "RuleOperatorEnum_12"),
    THIS_WEEK("0w", "本周", "RuleOperatorEnum_13"),
    LAST_WEEK("-1w", "上周", "RuleOperatorEnum_14"),
    NEXT_WEEK("1w", "下周", "RuleOperatorEnum_15"),
    THIS_MONTH("0m", "本月", "RuleOperatorEnum_16"),
    LAST_MONTH("-1m", "上月", "RuleOperatorEnum_17"),
    NEXT_MONTH("1m", "下月", "RuleOperatorEnum_18"),
    LAST3MONTH("-3m", "最近三个月", "RuleOperatorEnum_19"),
    NEXT3MONTH("3m", "未来三个月", "RuleOperatorEnum_20"),
    THIS_QUARTER("0q", "本季度", "RuleOperatorEnum_21"),
    LAST_QUARTER("-1q", "上季度", "RuleOperatorEnum_22"),
    NEXT_QUARTER("1q", "下季度", "RuleOperatorEnum_23"),
    THIS_YEAR("0y", "今年", "RuleOperatorEnum_24"),
    LAST_YEAR("-1y", "去年", "RuleOperatorEnum_25"),
    NEXT_YEAR("1y", "明年", "RuleOperatorEnum_26"),
    IN("in", "在枚举中", "RuleOperatorEnum_27"),
    NOT_IN("not_in", "不在枚举中", "RuleOperatorEnum_28"),
    CONTAINS("contains", "包含", "RuleOperatorEnum_29"),
    NOT_CONTAINS("not_contains", "不包含", "RuleOperatorEnum_30"),
    STARTS_WITH("starts_with", "开头为", "RuleOperatorEnum_31"),
    ENDS_WITH("ends_with", "结尾为", "RuleOperatorEnum_32"),
    /**
     * MUL_EQUAL and MUL_NOT_EQUAL show the same labels as EQUAL and NOT_EQUAL; only their codes
     * and resource keys tell them apart.
     */
    MUL_EQUAL("mul_equal", "等于", "RuleOperatorEnum_33"),
    MUL_NOT_EQUAL("mul_not_equal", "不等于", "RuleOperatorEnum_34"),
    IS_OR_IS_SUB("is_or_is_sub", "直接隶属或下属于", "RuleOperatorEnum_35"),
    NOT_IS_OR_IS_SUB("not_is_or_is_sub", "不直接隶属或下属于", "RuleOperatorEnum_36");

    private final String value;
    private final String text;
    private final String resId;

    RuleOperatorEnum(String value, String text, String resId) {
        this.value = value;
        this.text = text;
        this.resId = resId;
    }

    public String getValue() {
        return value;
    }

    /**
     * The label in the current language.
     */
    public String getText() {
        // The first argument is the default text, used when the resource key has no entry for the
        // current language; the last argument names the resource project.
        return ResManager.loadKDString(text, resId, "bos-ext-hr");
    }

    /**
     * A new map on each call: "value" holds the code and "text" the label in the current language.
     */
    public Map<String, String> getOperatorMap() {
        Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
        map.put("value", value);
        // getText runs here, so the label is fixed in whatever language is in effect when the map
        // is built.
        map.put("text", getText());
        return map;
    }
}
