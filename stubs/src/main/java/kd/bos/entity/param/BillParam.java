// Stand-in for the host platform's class kd.bos.entity.param.BillParam.
package kd.bos.entity.param;

import java.io.Serializable;

/** The parameters of an entity (bill or base data). */
public class BillParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private FuzzySearch fuzzySearch;

    /** The type-ahead setting; null when the entity has none. */
    public FuzzySearch getFuzzySearch() {
        return fuzzySearch;
    }

    public void setFuzzySearch(FuzzySearch fuzzySearch) {
        this.fuzzySearch = fuzzySearch;
    }
}
