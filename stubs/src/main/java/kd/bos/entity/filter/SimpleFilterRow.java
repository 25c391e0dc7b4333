// Stand-in for the host platform's class kd.bos.entity.filter.SimpleFilterRow.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of a filter condition: field, compare operator (as QCP: "=", "!=", "in", "like" ...),
 * values, and how it joins the rows before it (logic "1" or "or": or, anything else: and).
 */
public class SimpleFilterRow implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fieldName;
    private String compareType;
    private List<FilterValue> value = new ArrayList<>();
    private String logic;

    public SimpleFilterRow() {
    }

    public SimpleFilterRow(String fieldName, String compareType, Object... values) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        for (Object v : values) {
            value.add(new FilterValue(v));
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<FilterValue> getValue() {
        return value;
    }

    public void setValue(List<FilterValue> value) {
        this.value = value;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }
}
