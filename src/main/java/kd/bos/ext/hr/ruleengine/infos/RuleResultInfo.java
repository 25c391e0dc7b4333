/*
 * Wraps one list of results; the list starts empty, and the getter returns the live list, not a
 * copy.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则结果列表
 */
public class RuleResultInfo {
    private List<ResultInfo> resultList = new ArrayList<>();

    public List<ResultInfo> getResultList() {
        return resultList;
    }

    public void setResultList(List<ResultInfo> resultList) {
        this.resultList = resultList;
    }
}
