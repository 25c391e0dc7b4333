/*
 * Data types a rule parameter can have; each constant carries the lowercase code that getValue
 * returns.
 */
package kd.bos.ext.hr.ruleengine.enums;

/**
 * 规则参数类型
 */
public enum ParamTypeEnum {
    BOOLEAN("boolean"),
    DATE("date"),
    STRING("string"),
    NUMBER("number"),
    DYNAMICOBJECT("dynamicobject"),
    /**
     * The MUL_ constants are the many-valued forms, coded with a "mul" prefix.
     */
    MUL_DYNAMICOBJECT("muldynamicobject"),
    BASEDATA("basedata"),
    ADMINORG("adminorg"),
    MUL_ADMINORG("muladminorg"),
    ENUM("enum"),
    MUL_ENUM("mulenum");

    private final String value;

    ParamTypeEnum(String value) {
        this.value = value;
    }

    /**
     * The type code kept in the scene parameters and in the rule JSON; each type has its own.
     */
    public String getValue() {
        return value;
    }
}
