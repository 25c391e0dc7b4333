// Stand-in for the host platform's class kd.bos.entity.datamodel.ListSelectedRow.
package kd.bos.entity.datamodel;

import java.io.Serializable;

/** One row picked in a list: its primary key, and the bill number, name and number shown. */
public class ListSelectedRow implements Serializable {
    private static final long serialVersionUID = 1L;
    private Object primaryKeyValue;
    private Long mainOrgId;
    private String billNo;
    private String name;
    private String number;

    public ListSelectedRow() {
    }

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getMainOrgId() {
        return mainOrgId;
    }

    public void setMainOrgId(Long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }
}
