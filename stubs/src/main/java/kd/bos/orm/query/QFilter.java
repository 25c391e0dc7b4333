// Stand-in for the host platform's class kd.bos.orm.query.QFilter.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;

/** A filter: property, compare operator and value, with its chain of and/or filters. */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Pattern EXPR = Pattern.compile(
            "^\\s*([\\w.]+)\\s*(=|!=|<>|>=|<=|>|<|not in|in|not like|like|is null|is not null)\\s*(.*?)\\s*$",
            Pattern.CASE_INSENSITIVE);

    private String property;
    private String cp;
    private Object value;
    private List<QFilterNest> nests = new ArrayList<>();

    public QFilter() {
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** A filter from an expression such as "number = ?" or "1=1"; each ? takes the next parameter. */
    public static QFilter of(String expression, Object... params) {
        Matcher m = EXPR.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("Unsupported filter expression: " + expression);
        }
        String raw = m.group(3);
        // Only one comparison is parsed here, and only a value of exactly ? takes a parameter,
        // always the first; any other ? stays inside the value text, whereas the host's QFilter.of
        // binds each ? in turn across whole and/or expressions.
        Object v = "?".equals(raw) && params.length > 0 ? params[0] : raw.replaceAll("^'(.*)'$", "$1");
        return new QFilter(m.group(1), m.group(2).toLowerCase(), v);
    }

    /** A full-text match of value on one or more properties. */
    public static QFilter ftlike(String value, String... properties) {
        return new QFilter(String.join(",", properties), QCP.ftlike, value);
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public void setCP(String cp) {
        this.cp = cp;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public List<QFilterNest> getNests() {
        return nests;
    }

    public void setNests(List<QFilterNest> nests) {
        this.nests = nests;
    }

    public String toSerializedString() {
        return JSON.toJSONString(this);
    }

    public static QFilter fromSerializedString(String text) {
        return JSON.parseObject(text, QFilter.class);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(property).append(' ').append(cp).append(' ').append(value);
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    /** One and/or link of the chain. */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private String op;
        private QFilter filter;

        public QFilterNest() {
        }

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public void setOp(String op) {
            this.op = op;
        }

        public QFilter getFilter() {
            return filter;
        }

        public void setFilter(QFilter filter) {
            this.filter = filter;
        }
    }
}
