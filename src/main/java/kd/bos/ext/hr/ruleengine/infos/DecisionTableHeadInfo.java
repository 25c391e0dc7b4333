/*
 * Both lists start empty, so a fresh head never returns null from its getters, although the
 * setters accept null. The getters hand out the live lists, so adding to them changes the head.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

/**
 * 决策表表头：条件参数列和结果参数列
 */
public class DecisionTableHeadInfo {
    private List<DecisionConditionParamInfo> conditionParams = new ArrayList<>();
    private List<DecisionParamInfo> resultParams = new ArrayList<>();

    public List<DecisionConditionParamInfo> getConditionParams() {
        return conditionParams;
    }

    public void setConditionParams(List<DecisionConditionParamInfo> conditionParams) {
        this.conditionParams = conditionParams;
    }

    public List<DecisionParamInfo> getResultParams() {
        return resultParams;
    }

    public void setResultParams(List<DecisionParamInfo> resultParams) {
        this.resultParams = resultParams;
    }
}
