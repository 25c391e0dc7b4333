/*
 * A mutable bean whose fields are all strings: codes such as paramType and operators, and values
 * of any type, are kept as text, and nothing here checks them.
 */
package kd.bos.ext.hr.ruleengine.infos;

/**
 * 一个规则条件：参数、比较符和值；name 为条件在逻辑表达式中的名称（如 T01）
 */
public class ConditionInfo {
    /**
     * The logical expression refers to this name, not to param.
     */
    private String name;
    // 参数标识
    private String param;
    // 参数类型，ParamTypeEnum 的值
    private String paramType;
    // 比较符，RuleOperatorEnum 的值
    private String operators;
    // 值类型：0 未配置，2 录入值
    private String valueType;
    /**
     * Kept as text even for dates and numbers; for example, a number compared with ">" is stored
     * as its digits.
     */
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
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
}
