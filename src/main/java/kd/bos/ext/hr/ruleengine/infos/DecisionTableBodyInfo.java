package kd.bos.ext.hr.ruleengine.infos;

import java.util.Map;

/**
 * 表格体规则参数 对应 DecisionTableBody 
 *
 *
 */
public class DecisionTableBodyInfo {
    // 条件字段及条件值 Map key:字段标识 , value: Map<String,String> key: 参数标识, value:参数值
    private Map<String,Map<String,String>> conditionValue;
    // 结果字段及结果值 Map key:字段标识 , value: Map<String,String> key: 参数1及参数2标识, value:参数值
    private Map<String,Map<String,String>> resultValue;

    /**
     * Returns the stored map itself, not a copy; it stays null until setConditionValue is called.
     */
    public Map<String, Map<String, String>> getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(Map<String, Map<String, String>> conditionValue) {
        this.conditionValue = conditionValue;
    }

    /**
     * Like conditionValue, the stored map is returned as-is and is null until set.
     */
    public Map<String, Map<String, String>> getResultValue() {
        return resultValue;
    }

    public void setResultValue(Map<String, Map<String, String>> resultValue) {
        this.resultValue = resultValue;
    }
}
