package kd.bos.ext.hr.service.query;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries the rows of a query entity; each row answers by exactly the select names passed.
 */
public class QueryEntityHelper {

    private static final QueryEntityHelper INSTANCE = new QueryEntityHelper();

    public static QueryEntityHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObjectCollection getQueryDyoColl(QueryEntityType queryEntityType, String selectFields, QFilter[] filters,
            String orderBy) {
        return QueryServiceHelper.query(queryEntityType.getName(), selectFields, filters, orderBy);
    }

    public DynamicObjectCollection getQueryDyoColl(QueryEntityType queryEntityType, String selectFields, QFilter[] filters,
            String orderBy, int start, int limit) {
        DynamicObjectCollection rows = getQueryDyoColl(queryEntityType, selectFields, filters, orderBy);
        DynamicObjectCollection page = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            page.add(rows.get(i));
        }
        return page;
    }
}
