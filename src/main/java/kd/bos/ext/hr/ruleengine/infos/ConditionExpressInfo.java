/*
 * A plain bean with one name field; it holds no link to the ConditionInfo that the name refers to.
 */
package kd.bos.ext.hr.ruleengine.infos;

/**
 * 条件逻辑表达式中可引用的一个条件名称（如 T01）
 */
public class ConditionExpressInfo {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
