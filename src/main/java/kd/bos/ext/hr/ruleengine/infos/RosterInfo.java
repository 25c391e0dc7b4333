/*
 * A bean for one roster condition. Unlike ConditionInfo it has no operator or type, only the param
 * and its value. index is a primitive int that reads 0 when unset.
 */
package kd.bos.ext.hr.ruleengine.infos;

/**
 * 特殊名单的一个条件：序号（从 0 起）、参数和值
 */
public class RosterInfo {
    private int index;
    private String param;
    private String value;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
