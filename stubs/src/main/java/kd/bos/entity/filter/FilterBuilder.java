// Stand-in for the host platform's class kd.bos.entity.filter.FilterBuilder.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/** Turns a filter condition on an entity into a QFilter: the rows chained with and/or. */
public class FilterBuilder {
    /** The entity the condition's fields belong to. */
    private final MainEntityType entityType;
    private final FilterCondition filterCondition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
    }

    public void buildFilter() {
        qFilter = null;
        for (SimpleFilterRow row : filterCondition.getFilterRow()) {
            List<Object> values = new ArrayList<>();
            for (FilterValue v : row.getValue()) {
                values.add(v.getValue());
            }
            String cp = row.getCompareType().trim().toLowerCase();
            Object value = cp.endsWith("in") ? values : values.isEmpty() ? null : values.get(0);
            QFilter f = new QFilter(row.getFieldName(), cp, value);
            if (qFilter == null) {
                qFilter = f;
            } else if ("1".equals(row.getLogic()) || "or".equalsIgnoreCase(row.getLogic())) {
                qFilter.or(f);
            } else {
                qFilter.and(f);
            }
        }
    }

    /** The built filter; null for a condition without rows. */
    public QFilter getQFilter() {
        return qFilter;
    }
}
