/*
 * Rewrites fuzzy-match filters in a list into exact-match ones. ftlikeTransEq uses hasFuzzy to
 * test each element and its nested filters recursively, and replaces only filters with a fuzzy
 * comparison somewhere in their tree. The replacement comes from transEq, which rebuilds the tree
 * top-down: it turns each ftlike or like node into equals, copies every other node's property,
 * operator and value, and reattaches the rebuilt nested filters with their AND or OR.
 */
package kd.bos.ext.hr.util;

import java.util.List;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * 模糊查询条件转精确查询条件
 *
 */
public class FLikeTransUtil {

    /**
     * 将列表中的模糊条件（ftlike、like）替换为同字段同值的等于条件；替换后的条件是新对象，原条件不变
     * @param filters 过滤条件
     */
    public static void ftlikeTransEq(List<QFilter> filters) {
        if (filters == null) {
            return;
        }
        for (int i = 0; i < filters.size(); i++) {
            QFilter filter = filters.get(i);
            if (filter != null && hasFuzzy(filter)) {
                // The element is replaced at its index, so the list must allow set; null elements
                // and filters with no fuzzy part stay the same objects.
                filters.set(i, transEq(filter));
            }
        }
    }

    private static boolean isFuzzy(QFilter filter) {
        // The operator is trimmed and compared ignoring case; a null operator counts as not fuzzy.
        String cp = filter.getCP() == null ? "" : filter.getCP().trim();
        return QCP.ftlike.equalsIgnoreCase(cp) || QCP.like.equalsIgnoreCase(cp);
    }

    private static boolean hasFuzzy(QFilter filter) {
        if (isFuzzy(filter)) {
            return true;
        }
        for (QFilter.QFilterNest nest : filter.getNests()) {
            if (nest.getFilter() != null && hasFuzzy(nest.getFilter())) {
                return true;
            }
        }
        return false;
    }

    private static QFilter transEq(QFilter filter) {
        QFilter newFilter;
        if (isFuzzy(filter)) {
            // A full-text filter on several fields ("number,name") matches when any field equals.
            String[] fields = filter.getProperty().split(",");
            // For property "number,name" and value "abc" this builds number = abc OR name = abc; a
            // single field gives a single equals.
            newFilter = new QFilter(fields[0].trim(), QCP.equals, filter.getValue());
            for (int i = 1; i < fields.length; i++) {
                newFilter.or(new QFilter(fields[i].trim(), QCP.equals, filter.getValue()));
            }
        } else {
            newFilter = new QFilter(filter.getProperty(), filter.getCP(), filter.getValue());
        }
        for (QFilter.QFilterNest nest : filter.getNests()) {
            QFilter nested = nest.getFilter() == null ? null : transEq(nest.getFilter());
            // Any operator other than OR, including null, is attached as AND.
            if ("OR".equalsIgnoreCase(nest.getOp())) {
                newFilter.or(nested);
            } else {
                newFilter.and(nested);
            }
        }
        return newFilter;
    }
}
