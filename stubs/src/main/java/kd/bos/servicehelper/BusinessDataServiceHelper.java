// Stand-in for the host platform's class kd.bos.servicehelper.BusinessDataServiceHelper.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/** Loads and creates records of the host data; a load gives copies, which only a save writes back. */
public class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /**
     * This stub ignores selectProperties and copies every stored property, while the platform
     * loads only the listed fields.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return copy(QueryServiceHelper.find(entityName, filters));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = QueryServiceHelper.find(entityName, filters);
        QueryServiceHelper.order(rows, orderBy);
        return copy(rows);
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

    private static DynamicObject[] copy(List<DynamicObject> rows) {
        return rows.stream().map(row -> copy(row, null)).toArray(DynamicObject[]::new);
    }

    /** A copy of a record with copies of its entry rows; referenced records stay shared. */
    private static DynamicObject copy(DynamicObject row, Object parent) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        copy.setParent(parent == null ? row.getParent() : parent);
        for (Map.Entry<String, Object> value : row.getValues().entrySet()) {
            Object v = value.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                DynamicObjectCollection copies = new DynamicObjectCollection(rows.getDynamicObjectType(), copy);
                rows.forEach(item -> copies.add(copy(item, copy)));
                v = copies;
            }
            copy.getValues().put(value.getKey(), v);
        }
        return copy;
    }
}
