/*
 * Contract for rule controls on the result side: output parameters for a scene come from
 * ParamsUtil, and equality is the only comparison operator offered by default.
 */
package kd.bos.ext.hr.ruleengine.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;

public interface IResult extends IRule {

    default List<Map<String, String>> getOutputParamData(Long sceneId, String paramKeys) {
        return ParamsUtil.getOutputParam(sceneId, paramKeys);
    }

    /**
     * A new one-element list is built on each call, so callers may change it without affecting
     * later calls.
     */
    default List<Map<String, String>> getComparisonOperators() {
        List<Map<String, String>> paramList = new ArrayList<>();
        paramList.add(RuleOperatorEnum.EQUAL.getOperatorMap());
        return paramList;
    }

}
