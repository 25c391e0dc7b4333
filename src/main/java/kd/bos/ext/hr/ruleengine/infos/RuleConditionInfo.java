/*
 * Groups a rule's conditions with the names its expression may use and with the expression text.
 * All three fields start non-null, the expression as the empty string, so a new instance is an
 * empty rule. The setters accept null, and nothing here checks that the expression uses only
 * listed names.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则条件：条件列表、可引用的条件名称和条件逻辑表达式（如 "( T01 and T02 ) or T03"）
 */
public class RuleConditionInfo {
    private List<ConditionInfo> conditionList = new ArrayList<>();
    private List<ConditionExpressInfo> conditionExpressList = new ArrayList<>();
    private String conditionExpressStr = "";

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionInfo> conditionList) {
        this.conditionList = conditionList;
    }

    public List<ConditionExpressInfo> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<ConditionExpressInfo> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }
}
