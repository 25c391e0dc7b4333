// Stand-in for the host platform's class kd.bos.entity.list.option.ListUserOption.
package kd.bos.entity.list.option;

import java.io.Serializable;

/** A user's list options. */
public class ListUserOption implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean defaultExportListAll;

    /** Whether an export without selected rows takes the whole list. */
    public boolean isDefaultExportListAll() {
        return defaultExportListAll;
    }

    public void setDefaultExportListAll(boolean defaultExportListAll) {
        this.defaultExportListAll = defaultExportListAll;
    }
}
