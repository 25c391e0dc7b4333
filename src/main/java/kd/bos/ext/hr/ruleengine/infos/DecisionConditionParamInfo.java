/*
 * Adds one operator map to the inherited column fields; the map has the same shape that
 * RuleOperatorEnum.getOperatorMap produces.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.Map;

/**
 * 决策表表头的一个条件参数列，另带比较符 opt（"value" 为比较符，"text" 为显示名）
 */
public class DecisionConditionParamInfo extends DecisionParamInfo {
    private Map<String, String> opt;

    public Map<String, String> getOpt() {
        return opt;
    }

    public void setOpt(Map<String, String> opt) {
        this.opt = opt;
    }
}
