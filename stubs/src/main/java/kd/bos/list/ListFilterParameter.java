// Stand-in for the host platform's class kd.bos.list.ListFilterParameter.
package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** The filters and order a list is opened with. */
public class ListFilterParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;

    public ListFilterParameter() {
    }

    public ListFilterParameter(List<QFilter> qFilters, String orderBy) {
        this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
        this.orderBy = orderBy;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
