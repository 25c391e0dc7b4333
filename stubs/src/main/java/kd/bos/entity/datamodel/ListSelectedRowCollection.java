// Stand-in for the host platform's class kd.bos.entity.datamodel.ListSelectedRowCollection.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** The rows picked in a list, in order. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    private static final long serialVersionUID = 1L;

    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }
}
