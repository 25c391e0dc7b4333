// Stand-in for the host platform's class kd.bos.orm.ORM.
package kd.bos.orm;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Queries the host data as data sets; the rows are those QueryServiceHelper serves. */
public class ORM {
    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    /** The selected fields of the entity's rows that pass the filters, in order, at most top (-1: all). */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys, int top) {
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, selectFields, filters, orderBys, top);
        return new CollectionDataSet(rows);
    }

    /** A data set over the rows of a query. */
    private static final class CollectionDataSet implements DataSet {
        private final DynamicObjectCollection rows;
        private int next;

        CollectionDataSet(DynamicObjectCollection rows) {
            this.rows = rows;
        }

        @Override
        public boolean hasNext() {
            return next < rows.size();
        }

        @Override
        public Row next() {
            DynamicObject obj = rows.get(next++);
            List<IDataEntityProperty> columns = rows.getDynamicObjectType().getProperties();
            return index -> obj.get(columns.get(index));
        }

        @Override
        public void close() {
            next = rows.size();
        }
    }
}
