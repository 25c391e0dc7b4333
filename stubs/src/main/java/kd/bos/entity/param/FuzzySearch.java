// Stand-in for the host platform's class kd.bos.entity.param.FuzzySearch.
package kd.bos.entity.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The type-ahead setting of a base data entity: shown columns, searched fields, page size. */
public class FuzzySearch implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<ShowColumn> comboListFields = new ArrayList<>();
    private List<String> searchFields = new ArrayList<>();
    private int pageSize = 10;
    private boolean defaultSort = true;

    public List<ShowColumn> getComboListFields() {
        return comboListFields;
    }

    public void setComboListFields(List<ShowColumn> comboListFields) {
        this.comboListFields = comboListFields;
    }

    public List<String> getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(List<String> searchFields) {
        this.searchFields = searchFields;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(boolean defaultSort) {
        this.defaultSort = defaultSort;
    }
}
