/* Stand-in for the host platform's data-set expression engine: parses and evaluates the SQL-like
 * expressions that DataSet filter/select/addField/groupBy/executeSql take. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class Expr {

    /** Looks a field up by name; group is set while aggregates are evaluated. */
    interface Ctx {
        Object get(String name);

        default List<Ctx> group() {
            return null;
        }
    }

    static final Ctx EMPTY = n -> {
        throw new IllegalArgumentException("unknown field " + n);
    };

    final String op;
    final Object value;
    final Expr[] args;

    private Expr(String op, Object value, Expr... args) {
        this.op = op;
        this.value = value;
        this.args = args;
    }

    /** A select item: expression with optional alias ("a+b as c", "a+b c"). */
    static final class Item {
        final Expr expr;
        final String name;

        Item(Expr expr, String name) {
            this.expr = expr;
            this.name = name;
        }
    }

    static Expr parse(String text) {
        Parser p = new Parser(text);
        Expr e = p.expr();
        if (p.pos < p.toks.size()) {
            throw new IllegalArgumentException("cannot parse '" + text + "' at " + p.toks.get(p.pos));
        }
        return e;
    }

    static Item item(String text) {
        Parser p = new Parser(text);
        Expr e = p.expr();
        String name = null;
        if (p.accept("as")) {
            name = p.next();
        } else if (p.pos < p.toks.size()) {
            name = p.next();
        }
        if (p.pos < p.toks.size()) {
            throw new IllegalArgumentException("cannot parse '" + text + "'");
        }
        if (name == null) {
            name = "ref".equals(e.op) ? (String) e.value : text.trim();
        }
        return new Item(e, name);
    }

    /** Splits at commas outside quotes and brackets. */
    static List<String> splitTop(String s) {
        List<String> out = new ArrayList<>();
        int depth = 0;
        boolean q = false;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                q = !q;
            } else if (!q && c == '(') {
                depth++;
            } else if (!q && c == ')') {
                depth--;
            } else if (!q && depth == 0 && c == ',') {
                out.add(s.substring(start, i));
                start = i + 1;
            }
        }
        out.add(s.substring(start));
        out.removeIf(x -> x.trim().isEmpty());
        return out;
    }

    void refs(java.util.Set<String> out) {
        if ("ref".equals(op)) {
            out.add((String) value);
        }
        if ("call".equals(op) && "datedif".equals(value) && args.length > 2) {
            args[0].refs(out);
            args[1].refs(out);
            return;
        }
        for (Expr a : args) {
            if (!"call".equals(op) || !"cast".equals(value) || a == args[0]) {
                a.refs(out);
            }
        }
    }

    boolean hasAggregate() {
        if ("call".equals(op) && isAgg((String) value)) {
            return true;
        }
        for (Expr a : args) {
            if (a.hasAggregate()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAgg(String f) {
        return f.equals("sum") || f.equals("count") || f.equals("max") || f.equals("min");
    }

    // ---- evaluation

    Object eval(Ctx c) {
        switch (op) {
            case "lit":
                return value;
            case "ref":
                return c.get((String) value);
            case "and":
                return truth(args[0].eval(c)) && truth(args[1].eval(c));
            case "or":
                return truth(args[0].eval(c)) || truth(args[1].eval(c));
            case "not":
                return !truth(args[0].eval(c));
            case "neg": {
                Object v = args[0].eval(c);
                return v == null ? null : num(v).negate();
            }
            case "isnull":
                return args[0].eval(c) == null;
            case "in": {
                Object v = args[0].eval(c);
                for (int i = 1; i < args.length; i++) {
                    if (v != null && compare(v, args[i].eval(c)) == 0) {
                        return true;
                    }
                }
                return false;
            }
            case "case": {
                int i = 0;
                for (; i + 1 < args.length; i += 2) {
                    if (truth(args[i].eval(c))) {
                        return args[i + 1].eval(c);
                    }
                }
                return i < args.length ? args[i].eval(c) : null;
            }
            case "call":
                return call((String) value, c);
            default:
                return binary(op, args[0].eval(c), args[1].eval(c));
        }
    }

    private static Object binary(String op, Object a, Object b) {
        switch (op) {
            case "=":
                return a == null || b == null ? a == b : compare(a, b) == 0;
            case "!=":
                return a == null || b == null ? a != b : compare(a, b) != 0;
            case "<":
                return a != null && b != null && compare(a, b) < 0;
            case ">":
                return a != null && b != null && compare(a, b) > 0;
            case "<=":
                return a != null && b != null && compare(a, b) <= 0;
            case ">=":
                return a != null && b != null && compare(a, b) >= 0;
            default:
                break;
        }
        if (a == null || b == null) {
            return null;
        }
        if (op.equals("+") && (a instanceof String || b instanceof String) && !(isNum(a) && isNum(b))) {
            return a.toString() + b;
        }
        boolean integral = isIntegral(a) && isIntegral(b);
        BigDecimal x = num(a);
        BigDecimal y = num(b);
        switch (op) {
            case "+":
                return integral ? (Object) (x.longValue() + y.longValue()) : x.add(y);
            case "-":
                return integral ? (Object) (x.longValue() - y.longValue()) : x.subtract(y);
            case "*":
                return integral ? (Object) (x.longValue() * y.longValue()) : x.multiply(y);
            case "/":
                return y.signum() == 0 ? null : x.divide(y, MathContext.DECIMAL128);
            default:
                throw new IllegalArgumentException("operator " + op);
        }
    }

    private Object call(String f, Ctx c) {
        if (isAgg(f)) {
            List<Ctx> group = c.group();
            if (group == null) {
                throw new IllegalArgumentException(f + "() outside a group");
            }
            Object acc = null;
            int n = 0;
            for (Ctx r : group) {
                Object v = args.length == 0 ? 1 : args[0].eval(r);
                if (v == null) {
                    continue;
                }
                n++;
                if (f.equals("sum")) {
                    acc = acc == null ? num(v) : num(acc).add(num(v));
                } else if (f.equals("max")) {
                    acc = acc == null || compare(v, acc) > 0 ? v : acc;
                } else if (f.equals("min")) {
                    acc = acc == null || compare(v, acc) < 0 ? v : acc;
                }
            }
            if (f.equals("count")) {
                return (long) n;
            }
            return acc;
        }
        if (f.equals("datedif")) {
            Date a = toDate(args[0].eval(c));
            Date b = toDate(args[1].eval(c));
            String unit = "ref".equals(args[2].op) ? (String) args[2].value : String.valueOf(args[2].eval(c));
            if (a == null || b == null) {
                return null;
            }
            if (unit.equalsIgnoreCase("D")) {
                return (int) TimeUnit.MILLISECONDS.toDays(dayStart(b) - dayStart(a));
            }
            Calendar ca = cal(a);
            Calendar cb = cal(b);
            int months = (cb.get(Calendar.YEAR) - ca.get(Calendar.YEAR)) * 12 + cb.get(Calendar.MONTH) - ca.get(Calendar.MONTH);
            return unit.equalsIgnoreCase("M") ? months : months / 12;
        }
        if (f.equals("cast")) {
            return cast(args[0].eval(c), (String) args[1].value);
        }
        Object[] v = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            v[i] = args[i].eval(c);
        }
        switch (f) {
            case "concat": {
                StringBuilder sb = new StringBuilder();
                for (Object o : v) {
                    sb.append(o == null ? "" : str(o));
                }
                return sb.toString();
            }
            case "to_char":
                if (v[0] instanceof Date) {
                    return new SimpleDateFormat(v.length > 1 ? v[1].toString() : "yyyy-MM-dd").format((Date) v[0]);
                }
                return v[0] == null ? null : str(v[0]);
            case "year":
            case "month": {
                Date d = toDate(v[0]);
                if (d == null) {
                    return null;
                }
                Calendar cal = cal(d);
                return f.equals("year") ? cal.get(Calendar.YEAR) : cal.get(Calendar.MONTH) + 1;
            }
            case "dateadd": {
                Date d = toDate(v[2]);
                if (d == null) {
                    return null;
                }
                String u = v[0].toString().toLowerCase(Locale.ROOT);
                Calendar cal = cal(d);
                cal.add(u.startsWith("y") ? Calendar.YEAR : u.startsWith("m") ? Calendar.MONTH : Calendar.DAY_OF_MONTH, num(v[1]).intValue());
                return cal.getTime();
            }
            case "date": {
                if (v[0] == null || v[1] == null || v[2] == null) {
                    return null;
                }
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.set(num(v[0]).intValue(), num(v[1]).intValue() - 1, num(v[2]).intValue());
                return cal.getTime();
            }
            case "round":
                return v[0] == null ? null : num(v[0]).setScale(v.length > 1 && v[1] != null ? num(v[1]).intValue() : 0, RoundingMode.HALF_UP);
            default:
                throw new IllegalArgumentException("unknown function " + f);
        }
    }

    static Object cast(Object v, String type) {
        if (v == null) {
            return null;
        }
        switch (type.toLowerCase(Locale.ROOT)) {
            case "string":
            case "varchar":
                return str(v);
            case "long":
            case "bigint":
                return num(v).longValue();
            case "int":
            case "integer":
                return num(v).intValue();
            case "date":
            case "datetime":
            case "timestamp":
                return toDate(v);
            case "boolean":
                return truth(v);
            case "double":
                return num(v).doubleValue();
            default:
                return num(v);
        }
    }

    // ---- static type guess (null when only the values can tell)

    DataType type(java.util.function.Function<String, DataType> fieldType) {
        switch (op) {
            case "lit":
                return value == null ? null : DataType.of(value);
            case "ref":
                return fieldType.apply((String) value);
            case "case": {
                DataType t = null;
                for (int i = 1; i < args.length; i += 2) {
                    t = widen(t, args[i].type(fieldType));
                }
                if (args.length % 2 == 1) {
                    t = widen(t, args[args.length - 1].type(fieldType));
                }
                return t;
            }
            case "call":
                switch ((String) value) {
                    case "datedif":
                    case "year":
                    case "month":
                        return DataType.IntegerType;
                    case "count":
                        return DataType.LongType;
                    case "concat":
                    case "to_char":
                        return DataType.StringType;
                    case "dateadd":
                    case "date":
                        return DataType.DateType;
                    case "cast":
                        return DataType.of(cast(1, (String) args[1].value));
                    case "max":
                    case "min":
                        return args[0].type(fieldType);
                    case "sum": {
                        DataType t = args[0].type(fieldType);
                        return t == DataType.IntegerType || t == DataType.LongType ? DataType.LongType : DataType.BigDecimalType;
                    }
                    default:
                        return DataType.BigDecimalType;
                }
            case "+":
            case "-":
            case "*": {
                DataType a = args[0].type(fieldType);
                DataType b = args[1].type(fieldType);
                if (op.equals("+") && (a == DataType.StringType || b == DataType.StringType)) {
                    return DataType.StringType;
                }
                boolean ia = a == DataType.IntegerType || a == DataType.LongType;
                boolean ib = b == DataType.IntegerType || b == DataType.LongType;
                return ia && ib ? DataType.LongType : DataType.BigDecimalType;
            }
            case "/":
            case "neg":
                return DataType.BigDecimalType;
            default:
                return DataType.BooleanType;
        }
    }

    private static DataType widen(DataType a, DataType b) {
        if (a == null || a == b) {
            return b == null ? a : b;
        }
        if (b == null) {
            return a;
        }
        boolean na = a == DataType.IntegerType || a == DataType.LongType || a == DataType.BigDecimalType || a == DataType.DoubleType;
        boolean nb = b == DataType.IntegerType || b == DataType.LongType || b == DataType.BigDecimalType || b == DataType.DoubleType;
        if (na && nb) {
            return a == DataType.BigDecimalType || b == DataType.BigDecimalType || a == DataType.DoubleType || b == DataType.DoubleType
                    ? DataType.BigDecimalType : DataType.LongType;
        }
        return a;
    }

    // ---- value helpers

    static boolean truth(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return num(v).signum() != 0;
        }
        String s = v.toString().trim();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    static boolean isNum(Object v) {
        if (v instanceof Number) {
            return true;
        }
        if (v instanceof String) {
            try {
                new BigDecimal(((String) v).trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    private static boolean isIntegral(Object v) {
        return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte;
    }

    static BigDecimal num(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        String s = v.toString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    static String str(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Date) {
            return new SimpleDateFormat(dayStart((Date) v) == ((Date) v).getTime() ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v.toString();
    }

    static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd"}) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f);
                fmt.setLenient(false);
                if (s.length() == f.length()) {
                    return fmt.parse(s);
                }
            } catch (ParseException e) {
                // next format
            }
        }
        throw new IllegalArgumentException("not a date: " + s);
    }

    private static Calendar cal(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    private static long dayStart(Date d) {
        Calendar c = cal(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(truth(a), truth(b));
        }
        if (isNum(a) && isNum(b) && (a instanceof Number || b instanceof Number)) {
            return num(a).compareTo(num(b));
        }
        if (a instanceof Date || b instanceof Date) {
            return toDate(a).compareTo(toDate(b));
        }
        if (a instanceof Number && b instanceof Number) {
            return num(a).compareTo(num(b));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return str(a).compareTo(str(b));
    }

    // ---- parser

    private static final class Parser {
        final List<String> toks = new ArrayList<>();
        int pos;

        Parser(String s) {
            int i = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder sb = new StringBuilder("'");
                    i++;
                    while (i < s.length()) {
                        if (s.charAt(i) == '\'') {
                            if (i + 1 < s.length() && s.charAt(i + 1) == '\'') {
                                sb.append('\'');
                                i += 2;
                                continue;
                            }
                            break;
                        }
                        sb.append(s.charAt(i++));
                    }
                    i++;
                    toks.add(sb.toString());
                } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.') {
                    int j = i;
                    while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '.')) {
                        j++;
                    }
                    toks.add(s.substring(i, j));
                    i = j;
                } else {
                    String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
                    if (Arrays.asList("<=", ">=", "!=", "<>", "==", "&&", "||").contains(two)) {
                        toks.add(two);
                        i += 2;
                    } else {
                        toks.add(String.valueOf(c));
                        i++;
                    }
                }
            }
        }

        String peek() {
            return pos < toks.size() ? toks.get(pos) : "";
        }

        String next() {
            if (pos >= toks.size()) {
                throw new IllegalArgumentException("unexpected end of expression " + toks);
            }
            return toks.get(pos++);
        }

        boolean accept(String t) {
            if (peek().equalsIgnoreCase(t)) {
                pos++;
                return true;
            }
            return false;
        }

        void expect(String t) {
            if (!accept(t)) {
                throw new IllegalArgumentException("expected '" + t + "' at '" + peek() + "' in " + toks);
            }
        }

        Expr expr() {
            Expr e = and();
            while (accept("or") || accept("||")) {
                e = new Expr("or", null, e, and());
            }
            return e;
        }

        Expr and() {
            Expr e = not();
            while (accept("and") || accept("&&")) {
                e = new Expr("and", null, e, not());
            }
            return e;
        }

        Expr not() {
            if (accept("not") || accept("!")) {
                return new Expr("not", null, not());
            }
            return cmp();
        }

        Expr cmp() {
            Expr e = add();
            String t = peek().toLowerCase(Locale.ROOT);
            switch (t) {
                case "=":
                case "==":
                case "!=":
                case "<>":
                case "<":
                case ">":
                case "<=":
                case ">=":
                    pos++;
                    return new Expr(t.equals("==") ? "=" : t.equals("<>") ? "!=" : t, null, e, add());
                case "is": {
                    pos++;
                    boolean neg = accept("not");
                    expect("null");
                    Expr r = new Expr("isnull", null, e);
                    return neg ? new Expr("not", null, r) : r;
                }
                default:
                    break;
            }
            boolean neg = false;
            if (t.equals("not")) {
                neg = true;
                pos++;
                t = peek().toLowerCase(Locale.ROOT);
            }
            Expr r = null;
            if (accept("in")) {
                expect("(");
                List<Expr> list = new ArrayList<>();
                list.add(e);
                if (!peek().equals(")")) {
                    do {
                        list.add(expr());
                    } while (accept(","));
                }
                expect(")");
                r = new Expr("in", null, list.toArray(new Expr[0]));
            } else if (neg) {
                throw new IllegalArgumentException("unexpected 'not' in " + toks);
            }
            return r == null ? e : neg ? new Expr("not", null, r) : r;
        }

        Expr add() {
            Expr e = mul();
            while (peek().equals("+") || peek().equals("-")) {
                e = new Expr(next(), null, e, mul());
            }
            return e;
        }

        Expr mul() {
            Expr e = unary();
            while (peek().equals("*") || peek().equals("/")) {
                e = new Expr(next(), null, e, unary());
            }
            return e;
        }

        Expr unary() {
            if (accept("-")) {
                return new Expr("neg", null, unary());
            }
            if (accept("!")) {
                return new Expr("not", null, unary());
            }
            return primary();
        }

        Expr primary() {
            String t = next();
            String low = t.toLowerCase(Locale.ROOT);
            if (t.equals("(")) {
                Expr e = expr();
                expect(")");
                return e;
            }
            if (t.startsWith("'")) {
                return new Expr("lit", t.substring(1));
            }
            if (Character.isDigit(t.charAt(0)) || (t.charAt(0) == '.' && t.length() > 1)) {
                if (t.contains(".")) {
                    return new Expr("lit", new BigDecimal(t));
                }
                long l = Long.parseLong(t);
                return new Expr("lit", l == (int) l ? (Object) (int) l : (Object) l);
            }
            switch (low) {
                case "null":
                    return new Expr("lit", null);
                case "true":
                    return new Expr("lit", Boolean.TRUE);
                case "false":
                    return new Expr("lit", Boolean.FALSE);
                case "case": {
                    List<Expr> parts = new ArrayList<>();
                    while (accept("when")) {
                        parts.add(expr());
                        expect("then");
                        parts.add(expr());
                    }
                    if (accept("else")) {
                        parts.add(expr());
                    }
                    expect("end");
                    return new Expr("case", null, parts.toArray(new Expr[0]));
                }
                default:
                    break;
            }
            if (accept("(")) {
                List<Expr> list = new ArrayList<>();
                if (low.equals("cast")) {
                    list.add(expr());
                    expect("as");
                    list.add(new Expr("lit", next()));
                } else if (!peek().equals(")")) {
                    if (accept("*")) {
                        // count(*)
                    } else {
                        do {
                            list.add(expr());
                        } while (accept(","));
                    }
                }
                expect(")");
                return new Expr("call", low, list.toArray(new Expr[0]));
            }
            if (!Character.isLetter(t.charAt(0)) && t.charAt(0) != '_') {
                throw new IllegalArgumentException("unexpected '" + t + "' in " + toks);
            }
            return new Expr("ref", t);
        }
    }
}
