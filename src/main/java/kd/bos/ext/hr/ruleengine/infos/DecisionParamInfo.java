/*
 * A bean describing one column. index is a primitive int, so an unset index reads 0; the string
 * fields stay null until they are set.
 */
package kd.bos.ext.hr.ruleengine.infos;

/**
 * 决策表表头的一个参数列：序号、参数标识、名称和类型
 */
public class DecisionParamInfo {
    private int index;
    private String param;
    private String name;
    private String type;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
