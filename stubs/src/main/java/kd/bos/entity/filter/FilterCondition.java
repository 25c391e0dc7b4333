// Stand-in for the host platform's class kd.bos.entity.filter.FilterCondition.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A filter condition as the filter editor stores it (JSON through SerializationUtils): its rows. */
public class FilterCondition implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }
}
