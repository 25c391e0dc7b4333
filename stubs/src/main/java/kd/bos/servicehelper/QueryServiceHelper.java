// Stand-in for the host platform's class kd.bos.servicehelper.QueryServiceHelper.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Host;

/** Queries the host data: the rows a run stored per entity number, filtered, ordered and cut. */
public class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    /** Rows with one property per selected field ("a.b" and "a.b as c" too), in order, at most top. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        // Rows come from the in-memory lists that a run stored in Host and are filtered in Java,
        // while the platform runs the query against its database.
        List<DynamicObject> found = find(entityName, filters);
        order(found, orderBys);
        DynamicObjectType type = new DynamicObjectType(entityName);
        List<String[]> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String f = field.trim();
            if (f.isEmpty()) {
                continue;
            }
            String[] pair = f.split("(?i)\\s+as\\s+");
            String alias = pair.length > 1 ? pair[1].trim() : pair[0].trim();
            fields.add(new String[]{pair[0].trim(), alias});
            type.addProperty(new DynamicSimpleProperty(alias, Object.class, null));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (DynamicObject row : found) {
            if (top >= 0 && result.size() >= top) {
                break;
            }
            DynamicObject out = new DynamicObject(type);
            for (String[] f : fields) {
                Object v = row.get(f[0]);
                out.set(f[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            result.add(out);
        }
        return result;
    }

    /** The stored rows of the entity that pass every filter. */
    static List<DynamicObject> find(String entityName, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : Host.rows(entityName)) {
            boolean ok = true;
            for (QFilter f : filters == null ? new QFilter[0] : filters) {
                ok = ok && (f == null || matches(row, f));
            }
            if (ok) {
                found.add(row);
            }
        }
        return found;
    }

    static void order(List<DynamicObject> rows, String orderBys) {
        if (orderBys == null || orderBys.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBys.split(",")) {
            String[] p = part.trim().split("\\s+");
            Comparator<DynamicObject> c = (a, b) -> compare(value(a, p[0]), value(b, p[0]));
            if (p.length > 1 && "desc".equalsIgnoreCase(p[1])) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        rows.sort(cmp);
    }

    private static boolean matches(DynamicObject row, QFilter filter) {
        boolean result = test(row, filter);
        for (QFilter.QFilterNest nest : filter.getNests()) {
            result = "OR".equalsIgnoreCase(nest.getOp()) ? result || matches(row, nest.getFilter())
                    : result && matches(row, nest.getFilter());
        }
        return result;
    }

    private static boolean test(DynamicObject row, QFilter f) {
        String cp = f.getCP().toLowerCase().trim();
        Object expected = f.getValue();
        if ("ftlike".equals(cp)) {
            // A value with % matches as a like pattern, one without anywhere in the text.
            String text = String.valueOf(expected).toLowerCase();
            String pattern = text.contains("%") ? text : "%" + text + "%";
            return Arrays.stream(f.getProperty().split(",")).map(p -> value(row, p.trim()))
                    .anyMatch(v -> v != null && like(v.toString().toLowerCase(), pattern));
        }
        Object actual = value(row, f.getProperty());
        switch (cp) {
            case "=":
                return same(actual, expected);
            case "!=":
            case "<>":
                return !same(actual, expected);
            case ">":
                return actual != null && compare(actual, expected) > 0;
            case ">=":
                return actual != null && compare(actual, expected) >= 0;
            case "<":
                return actual != null && compare(actual, expected) < 0;
            case "<=":
                return actual != null && compare(actual, expected) <= 0;
            case "in":
                return items(expected).stream().anyMatch(e -> same(actual, e));
            case "not in":
                return items(expected).stream().noneMatch(e -> same(actual, e));
            case "like":
                return actual != null && like(actual.toString(), String.valueOf(expected));
            case "not like":
                return actual == null || !like(actual.toString(), String.valueOf(expected));
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("Unsupported compare type: " + cp);
        }
    }

    /** A property path's value; a referenced record stands for its primary key, a number literal for itself. */
    private static Object value(DynamicObject row, String property) {
        if (property.matches("-?\\d+(\\.\\d+)?")) {
            return property;
        }
        Object v = row.get(property);
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v;
    }

    private static Collection<?> items(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().collect(Collectors.toList());
        }
        return java.util.Collections.singletonList(value);
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y) == 0;
        }
        return Objects.equals(a.toString(), b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** A number, a numeric text, a date (its time) or a check box (1 or 0) as a number; else null. */
    private static BigDecimal number(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) v);
        }
        return null;
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return text.matches("(?s)" + regex);
    }
}
