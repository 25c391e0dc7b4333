// Stand-in for the host platform's class kd.bos.servicehelper.BusinessDataServiceHelper.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/** Loads and creates records of the host data. */
public class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.find(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = QueryServiceHelper.find(entityName, filters);
        QueryServiceHelper.order(rows, orderBy);
        return rows.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        List<Object> pks = Arrays.asList(pkArray);
        return load(type.getName(), null, new QFilter[]{new QFilter("id", "in", pks)});
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] rows = load(entityName, null, new QFilter[]{new QFilter("id", "=", pk)});
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }
}
