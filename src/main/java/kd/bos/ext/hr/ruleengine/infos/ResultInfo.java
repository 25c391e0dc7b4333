/*
 * A mutable bean for one result value, where entityNumber names the entity that the ids in value
 * point to. Nothing here keeps value and valueName in step, so code that changes the ids must also
 * set the names.
 */
package kd.bos.ext.hr.ruleengine.infos;

/**
 * 一条规则结果：参数和值。引用数据（基础资料、行政组织等）的值为逗号分隔的 id，valueName 为其显示名称
 */
public class ResultInfo {
    // 参数标识
    private String param;
    // 参数类型，ParamTypeEnum 的值
    private String paramType;
    // 引用数据的实体编码
    private String entityNumber;
    // 值类型：2 录入值
    private String valueType;
    /**
     * Example: two referenced records are held as "1,2".
     */
    private String value;
    private String valueName;
    /**
     * A primitive boolean, false until set; its getter takes the form isValueIdIsString.
     */
    private boolean valueIdIsString;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public boolean isValueIdIsString() {
        return valueIdIsString;
    }

    public void setValueIdIsString(boolean valueIdIsString) {
        this.valueIdIsString = valueIdIsString;
    }
}
