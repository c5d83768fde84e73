/* Stand-in for the host platform's query filter: PROPERTY CP VALUE, joined left to right with further
   filters by and/or. Evaluated in memory by the host's store: a property is a field name or a dotted
   path through references and entries; a path through entry rows matches when any row matches. */
package kd.bos.orm.query;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.host.Values;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Pattern EXPR = Pattern.compile("\\s*(.+?)\\s*(==|!=|<>|>=|<=|=|>|<)\\s*(.+?)\\s*");

    private String property;
    private final String cp;
    private final Object value;
    /** For filters made by {@link #of}: the right-hand side is a field (else a literal). */
    private boolean valueIsField;
    private boolean propertyIsLiteral;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        this.value = value;
    }

    /** A filter from a simple expression "A op B" (A, B a field, a number, a 'text' or ?). */
    public static QFilter of(String expression, Object... params) {
        Matcher m = EXPR.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported filter expression: " + expression);
        }
        int[] next = {0};
        Object[] l = operand(m.group(1), params, next);
        Object[] r = operand(m.group(3), params, next);
        String op = m.group(2).equals("==") ? "=" : m.group(2);
        QFilter f = new QFilter(l[1] == null ? m.group(1) : String.valueOf(l[0]), op, r[0]);
        f.propertyIsLiteral = l[1] != null;
        f.valueIsField = r[1] == null;
        return f;
    }

    /** {value, non-null if literal}. */
    private static Object[] operand(String s, Object[] params, int[] next) {
        if (s.equals("?")) {
            return new Object[] {params[next[0]++], Boolean.TRUE};
        }
        if (s.startsWith("'") && s.endsWith("'") && s.length() > 1) {
            return new Object[] {s.substring(1, s.length() - 1), Boolean.TRUE};
        }
        if (s.matches("-?\\d+(\\.\\d+)?")) {
            return new Object[] {new java.math.BigDecimal(s), Boolean.TRUE};
        }
        return new Object[] {s, null};
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter copy() {
        QFilter f = new QFilter(property, cp, value);
        f.valueIsField = valueIsField;
        f.propertyIsLiteral = propertyIsLiteral;
        for (Object[] n : nests) {
            f.nests.add(new Object[] {n[0], ((QFilter) n[1]).copy()});
        }
        return f;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String toSerializedString() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static QFilter fromSerializedString(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return (QFilter) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("not a serialized filter", e);
        }
    }

    /**
     * Evaluates the filter. {@code values} gives every value a property path has for the object being
     * tested (several when the path runs through entry rows, a single null when there is none).
     */
    public boolean test(Function<String, List<Object>> values) {
        boolean result = testSelf(values);
        for (Object[] n : nests) {
            QFilter f = (QFilter) n[1];
            result = "and".equals(n[0]) ? result && f.test(values) : result || f.test(values);
        }
        return result;
    }

    private boolean testSelf(Function<String, List<Object>> values) {
        List<Object> left = propertyIsLiteral ? Collections.singletonList(literal(property)) : values.apply(property);
        List<Object> right = valueIsField ? values.apply((String) value) : Collections.singletonList(value);
        for (Object l : left) {
            for (Object r : right) {
                if (matches(l, r)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object literal(String s) {
        return s.matches("-?\\d+(\\.\\d+)?") ? new java.math.BigDecimal(s) : s.replace("'", "");
    }

    private boolean matches(Object field, Object v) {
        field = Values.plain(field);
        switch (cp) {
            case "is null":
                return unset(field);
            case "is not null":
                return !unset(field);
            case "in":
                return inList(field, v);
            case "not in":
                return !inList(field, v);
            case "like":
                return like(field, v);
            case "ftlike":
                return like(field, "%" + v + "%");
            case "not like":
                return !like(field, v);
            default:
        }
        v = Values.plain(v);
        if (v == null) {
            // "= null" asks for an unset field, "!= null" for a set one (as "is null" / "is not null")
            return cp.equals("=") ? unset(field) : (cp.equals("!=") || cp.equals("<>")) && !unset(field);
        }
        field = orDefault(field, v);
        if (field == null) {
            return false;
        }
        int c = Values.compare(field, v);
        switch (cp) {
            case "=":
                return c == 0;
            case "!=":
            case "<>":
                return c != 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                throw new IllegalArgumentException("unsupported filter operator: " + cp);
        }
    }

    private static boolean unset(Object field) {
        return field == null || field instanceof String && ((String) field).trim().isEmpty();
    }

    /** An unset field reads as the column default a database would hold: 0, '' or false. */
    private static Object orDefault(Object field, Object v) {
        if (field != null) {
            return field;
        }
        if (v instanceof Number) {
            return 0;
        }
        if (v instanceof Boolean) {
            return false;
        }
        return v instanceof String ? "" : null;
    }

    private boolean inList(Object field, Object v) {
        for (Object item : items(v)) {
            item = Values.plain(item);
            Object f = orDefault(field, item);
            if (f != null && item != null && Values.compare(f, item) == 0) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> items(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    private static boolean like(Object field, Object v) {
        if (v == null) {
            return false;
        }
        String text = field == null ? "" : Values.format(field);
        String pattern = v.toString();
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        if (!cp.endsWith("null")) {
            sb.append(' ').append(value instanceof String && !valueIsField ? "'" + value + "'" : value instanceof Collection || value != null && value.getClass().isArray() ? items(value) : value);
        }
        for (Object[] n : nests) {
            sb.append(' ').append(n[0].toString().toUpperCase(Locale.ROOT)).append(" (").append(n[1]).append(')');
        }
        return nests.isEmpty() ? sb.toString() : "(" + sb + ")";
    }
}
