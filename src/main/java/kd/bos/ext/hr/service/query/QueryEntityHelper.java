/*
 * Queries a query entity and returns its rows, optionally as one page. The four-argument method
 * calls the paged one with start 0 and no limit. Each requested name goes through getFieldPath,
 * which rewrites a name whose prefix is a join entity into a path through that join's foreign key,
 * then aliases it back to the name asked for. One stateless instance is shared through
 * getInstance.
 */
package kd.bos.ext.hr.service.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 查询实体数据查询
 *
 */
public class QueryEntityHelper {

    private static final QueryEntityHelper INSTANCE = new QueryEntityHelper();

    private QueryEntityHelper() {
    }

    public static QueryEntityHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 查询实体数据
     * @param queryEntityType 查询实体
     * @param selectFields 字段，逗号分隔
     * @param filters 过滤条件
     * @param orderBy 排序
     * @return 每行按传入的字段名取值
     */
    public DynamicObjectCollection getQueryDyoColl(QueryEntityType queryEntityType, String selectFields, QFilter[] filters,
            String orderBy) {
        return getQueryDyoColl(queryEntityType, selectFields, filters, orderBy, 0, -1);
    }

    /**
     * 分页查询实体数据；limit小于0时不限行数
     */
    public DynamicObjectCollection getQueryDyoColl(QueryEntityType queryEntityType, String selectFields, QFilter[] filters,
            String orderBy, int start, int limit) {
        List<String> selects = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String name = field.trim();
            // Empty entries, from ",," or a trailing comma, add no select item.
            if (name.isEmpty()) {
                continue;
            }
            // A join entity name ("bd_org.name") is read through its foreign key ("org.name"),
            // and the row still answers by the name passed.
            String path = getFieldPath(queryEntityType, name);
            selects.add(path.equals(name) ? name : path + " as " + name);
        }
        // The query fetches everything up to the end of the page and the rows before start are
        // dropped below. With start 20 and limit 10, top is 30 and rows 20..29 are kept. A
        // negative start counts as 0 here, and a negative limit gives -1, meaning no cap.
        int top = limit < 0 ? -1 : Math.max(start, 0) + limit;
        DynamicObjectCollection rows = QueryServiceHelper.query(queryEntityType.getName(), String.join(",", selects),
                filters, StringUtils.isBlank(orderBy) ? null : orderBy, top);
        if (start <= 0) {
            // With start 0 or less, the query's own collection is returned without copying.
            return rows;
        }
        // The page has the same row type and holds rows from start onward; it is empty when fewer
        // rows than start came back.
        DynamicObjectCollection page = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
        for (int i = start; i < rows.size(); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private String getFieldPath(QueryEntityType queryEntityType, String name) {
        int dot = name.indexOf('.');
        // A name with no dot, one that starts with a dot, or one whose prefix is a property of the
        // entity itself is used unchanged.
        if (dot <= 0 || queryEntityType.getProperty(name.substring(0, dot)) != null) {
            return name;
        }
        String head = name.substring(0, dot);
        for (JoinEntity joinEntity : queryEntityType.getJoinEntitys()) {
            // The first join entity whose name or alias equals the prefix wins, in the order
            // getJoinEntitys gives; e.g. "bd_org.name" with foreign key "org" becomes "org.name".
            if (head.equals(joinEntity.getEntityName()) || head.equals(joinEntity.getAlias())) {
                return joinEntity.getFKProperty() + name.substring(dot);
            }
        }
        return name;
    }
}
