/* Stand-in for the host platform's DataSet: rows and row meta held in memory. Every operation
 * returns a new DataSet; expressions are parsed and evaluated by Expr. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every row in a list, so one data set can be filtered, iterated or copied again and again,
 * whereas the platform's DataSet streams its rows and can be used only once unless copy() is
 * called first.
 */
public class DataSet implements Iterable<Row>, Iterator<Row> {

    final RowMeta meta;
    final List<Object[]> rows;
    private int cursor;

    /** A data set over the given rows (each row holds the values in field order). */
    public DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<Object[]> it = rows.iterator();
        return new Iterator<Row>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Row next() {
                return new Row(meta, it.next());
            }
        };
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        return new Row(meta, rows.get(cursor++));
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /** Rows whose field is not null; with distinct, the different values. */
    public int count(String field, boolean distinct) {
        int i = meta.getFieldIndex(field);
        Set<Object> seen = new LinkedHashSet<>();
        int n = 0;
        for (Object[] row : rows) {
            if (row[i] != null && (!distinct || seen.add(row[i]))) {
                n++;
            }
        }
        return n;
    }

    public DataSet copy() {
        return new DataSet(meta, new ArrayList<>(rows));
    }

    /**
     * Only moves the shared cursor to the end; unlike the platform's DataSet, nothing is released,
     * and the rows stay readable through iterator() and the other operations.
     */
    public void close() {
        cursor = rows.size();
    }

    Expr.Ctx ctx(Object[] row) {
        return name -> row[meta.getFieldIndex(name)];
    }

    DataType typeOf(String name) {
        int i = meta.getFieldIndex(name, false);
        return i < 0 ? null : meta.getDataType(i);
    }

    public DataSet filter(String expr) {
        Expr e = Expr.parse(expr);
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            if (Expr.truth(e.eval(ctx(r)))) {
                out.add(r);
            }
        }
        return new DataSet(meta, out);
    }

    public DataSet where(String expr) {
        return filter(expr);
    }

    public DataSet filter(FilterFunction f) {
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            if (f.test(new Row(meta, r))) {
                out.add(r);
            }
        }
        return new DataSet(meta, out);
    }

    public DataSet select(String... items) {
        List<Expr.Item> list = new ArrayList<>();
        for (String s : items) {
            for (String part : Expr.splitTop(s)) {
                list.add(Expr.item(part));
            }
        }
        return project(list, false);
    }

    /** Evaluates the items over each row; keep = the old fields stay in front. */
    DataSet project(List<Expr.Item> items, boolean keep) {
        List<Field> fields = new ArrayList<>();
        if (keep) {
            fields.addAll(Arrays.asList(meta.getFields()));
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            Object[] n = new Object[fields.size() + items.size()];
            if (keep) {
                System.arraycopy(r, 0, n, 0, r.length);
            }
            Expr.Ctx c = ctx(r);
            for (int i = 0; i < items.size(); i++) {
                n[fields.size() + i] = items.get(i).expr.eval(c);
            }
            out.add(n);
        }
        int base = fields.size();
        for (int i = 0; i < items.size(); i++) {
            fields.add(new Field(items.get(i).name, typeFor(items.get(i).expr, out, base + i)));
        }
        return new DataSet(new RowMeta(fields), out);
    }

    DataType typeFor(Expr e, List<Object[]> out, int col) {
        DataType t = e.type(this::typeOf);
        for (int j = 0; t == null && j < out.size(); j++) {
            t = DataType.of(out.get(j)[col]);
        }
        return t == null ? DataType.StringType : t;
    }

    /** Adds a field (an existing field of that name takes the new values instead). */
    public DataSet addField(String expr, String alias) {
        if (meta.getFieldIndex(alias, false) >= 0) {
            return updateField(alias, expr);
        }
        return project(Collections.singletonList(new Expr.Item(Expr.item(expr).expr, alias)), true);
    }

    public DataSet addFields(String[] exprs, String[] aliases) {
        List<Expr.Item> list = new ArrayList<>();
        for (int i = 0; i < exprs.length; i++) {
            list.add(new Expr.Item(Expr.item(exprs[i]).expr, aliases[i]));
        }
        return project(list, true);
    }

    public DataSet addNullField(String... names) {
        List<Expr.Item> list = new ArrayList<>();
        for (String n : names) {
            list.add(new Expr.Item(Expr.parse("null"), n));
        }
        return project(list, true);
    }

    public DataSet updateField(String field, String expr) {
        return updateFields(new String[] {field}, new String[] {expr});
    }

    public DataSet updateFields(String[] fieldNames, String[] exprs) {
        Field[] fields = meta.getFields();
        int[] idx = new int[fieldNames.length];
        Expr[] es = new Expr[exprs.length];
        for (int i = 0; i < es.length; i++) {
            idx[i] = meta.getFieldIndex(fieldNames[i]);
            es[i] = Expr.item(exprs[i]).expr;
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            Object[] n = r.clone();
            Expr.Ctx c = ctx(r);
            for (int i = 0; i < es.length; i++) {
                n[idx[i]] = es[i].eval(c);
            }
            out.add(n);
        }
        for (int i = 0; i < es.length; i++) {
            DataType t = es[i].type(this::typeOf);
            fields[idx[i]] = new Field(fields[idx[i]].getName(), t == null ? fields[idx[i]].getDataType() : t);
        }
        return new DataSet(new RowMeta(fields), out);
    }

    public DataSet removeFields(String... names) {
        Set<String> drop = new LinkedHashSet<>();
        for (String n : names) {
            drop.add(n.trim().toLowerCase(Locale.ROOT));
        }
        List<Expr.Item> keep = new ArrayList<>();
        for (String n : meta.getFieldNames()) {
            if (!drop.contains(n.toLowerCase(Locale.ROOT))) {
                keep.add(new Expr.Item(Expr.parse(n), n));
            }
        }
        return project(keep, false);
    }

    public GroupbyDataSet groupBy(String... fields) {
        return new GroupbyDataSet(this, fields == null ? new String[0] : fields);
    }

    public GroupbyDataSet groupBy() {
        return groupBy(new String[0]);
    }

    public JoinDataSet join(DataSet other) {
        return new JoinDataSet(this, other, JoinType.INNER);
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other, type);
    }

    public JoinDataSet leftJoin(DataSet other) {
        return new JoinDataSet(this, other, JoinType.LEFT);
    }

    public DataSet union(DataSet other) {
        if (other.meta.getFieldCount() != meta.getFieldCount()) {
            throw new IllegalArgumentException("union of " + meta.getFieldCount() + " and " + other.meta.getFieldCount() + " fields");
        }
        List<Object[]> out = new ArrayList<>(rows);
        out.addAll(other.rows);
        return new DataSet(meta, out);
    }

    public DataSet union(DataSet... others) {
        DataSet d = this;
        for (DataSet o : others) {
            d = d.union(o);
        }
        return d;
    }

    /** The rows sorted by the fields (none, or a null array: in their order). */
    public DataSet orderBy(String... fields) {
        Comparator<Object[]> cmp = (a, b) -> 0;
        for (String f : fields == null ? new String[0] : fields) {
            String[] p = f.trim().split("\\s+");
            int i = meta.getFieldIndex(p[0]);
            boolean desc = p.length > 1 && p[1].equalsIgnoreCase("desc");
            Comparator<Object[]> c = (a, b) -> Expr.compare(a[i], b[i]);
            cmp = cmp.thenComparing(desc ? c.reversed() : c);
        }
        List<Object[]> out = new ArrayList<>(rows);
        out.sort(cmp);
        return new DataSet(meta, out);
    }

    public DataSet distinct() {
        Map<List<Object>, Object[]> seen = new LinkedHashMap<>();
        for (Object[] r : rows) {
            seen.putIfAbsent(Arrays.asList(r), r);
        }
        return new DataSet(meta, new ArrayList<>(seen.values()));
    }

    public DataSet top(int n) {
        return new DataSet(meta, new ArrayList<>(rows.subList(0, Math.min(n, rows.size()))));
    }

    public DataSet map(MapFunction f) {
        RowMeta m = f.getResultRowMeta();
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            out.add(f.map(new Row(meta, r)));
        }
        return new DataSet(m, out);
    }

    private static final Pattern CLAUSE = Pattern.compile("\\b(from|where|group\\s+by|order\\s+by)\\b", Pattern.CASE_INSENSITIVE);

    /** "select ITEMS [from X] [where C] [group by F,..] [order by F [desc],..]" over this data set. */
    public DataSet executeSql(String sql) {
        String s = sql.trim().replaceFirst("(?i)^select\\s+", "");
        String masked = mask(s);
        Map<String, String> parts = new LinkedHashMap<>();
        String key = "select";
        int from = 0;
        Matcher m = CLAUSE.matcher(masked);
        while (m.find()) {
            parts.put(key, s.substring(from, m.start()));
            key = m.group(1).toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
            from = m.end();
        }
        parts.put(key, s.substring(from));
        DataSet src = parts.containsKey("where") ? filter(parts.get("where")) : this;
        List<Expr.Item> items = new ArrayList<>();
        for (String part : Expr.splitTop(parts.get("select"))) {
            items.add(Expr.item(part));
        }
        boolean agg = parts.containsKey("group by") || items.stream().anyMatch(i -> i.expr.hasAggregate());
        DataSet result;
        if (!agg) {
            result = src.project(items, false);
        } else {
            List<String> keys = parts.containsKey("group by") ? Expr.splitTop(parts.get("group by")) : Collections.emptyList();
            result = src.aggregate(keys, items);
        }
        return parts.containsKey("order by") ? result.orderBy(Expr.splitTop(parts.get("order by")).toArray(new String[0])) : result;
    }

    private static String mask(String s) {
        StringBuilder sb = new StringBuilder(s);
        boolean q = false;
        int depth = 0;
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c == '\'') {
                q = !q;
            } else if (!q && c == '(') {
                depth++;
            } else if (!q && c == ')') {
                depth--;
            } else if (q || depth > 0) {
                sb.setCharAt(i, '_');
            }
        }
        return sb.toString();
    }

    /** Groups by the key expressions and evaluates the items once per group (aggregates over it). */
    DataSet aggregate(List<String> keys, List<Expr.Item> items) {
        List<Expr> keyExprs = new ArrayList<>();
        for (String k : keys) {
            keyExprs.add(Expr.parse(k));
        }
        Map<List<Object>, List<Expr.Ctx>> groups = new LinkedHashMap<>();
        for (Object[] r : rows) {
            Expr.Ctx c = ctx(r);
            List<Object> k = new ArrayList<>();
            for (Expr e : keyExprs) {
                k.add(e.eval(c));
            }
            groups.computeIfAbsent(k, x -> new ArrayList<>()).add(c);
        }
        if (groups.isEmpty() && keys.isEmpty()) {
            groups.put(Collections.emptyList(), new ArrayList<>());
        }
        List<Object[]> out = new ArrayList<>();
        for (List<Expr.Ctx> g : groups.values()) {
            Expr.Ctx first = g.isEmpty() ? Expr.EMPTY : g.get(0);
            Expr.Ctx gc = new Expr.Ctx() {
                public Object get(String name) {
                    return first.get(name);
                }

                public List<Expr.Ctx> group() {
                    return g;
                }
            };
            Object[] n = new Object[items.size()];
            for (int i = 0; i < n.length; i++) {
                n[i] = items.get(i).expr.eval(gc);
            }
            out.add(n);
        }
        List<Field> fields = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            fields.add(new Field(items.get(i).name, typeFor(items.get(i).expr, out, i)));
        }
        return new DataSet(new RowMeta(fields), out);
    }

    /**
     * A data set of query rows: the select items are parsed, the field paths they name are read by
     * the reader (given "path,path,..."), and each item is evaluated over every read row.
     */
    public static DataSet fromQuery(String selectFields, java.util.function.Function<String, List<kd.bos.dataentity.entity.DynamicObject>> reader,
            String orderBys, int top) {
        List<Expr.Item> items = new ArrayList<>();
        Set<String> paths = new LinkedHashSet<>();
        for (String part : Expr.splitTop(selectFields)) {
            Expr.Item item = Expr.item(part);
            items.add(item);
            item.expr.refs(paths);
        }
        List<String> names = new ArrayList<>(paths);
        List<Object[]> raw = new ArrayList<>();
        if (!names.isEmpty()) {
            for (kd.bos.dataentity.entity.DynamicObject o : reader.apply(String.join(",", names))) {
                Object[] r = new Object[names.size()];
                for (int i = 0; i < r.length; i++) {
                    r[i] = o.rawValues().get(names.get(i));
                }
                raw.add(r);
            }
        } else {
            raw.add(new Object[0]);
        }
        List<Field> fields = new ArrayList<>();
        for (String n : names) {
            fields.add(new Field(n, null));
        }
        DataSet src = new DataSet(new RowMeta(fields), raw);
        DataSet result = src.project(items, false);
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            result = result.orderBy(Expr.splitTop(orderBys).toArray(new String[0]));
        }
        return top >= 0 && top < result.rows.size() ? result.top(top) : result;
    }

    @Override
    public String toString() {
        return "DataSet" + Arrays.toString(meta.getFieldNames()) + " x " + rows.size();
    }
}
