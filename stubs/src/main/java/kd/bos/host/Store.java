/*
 * Stand-in for the host platform's database: an in-memory store of DynamicObjects per entity key.
 * Objects are kept as copies; a reference to a stored object is kept as a Ref (entity, id) and
 * resolved again on reading. An entity that keeps its rows in another's table (kd-entities.txt
 * "X table Y") reads and writes Y's rows; what it loads reports its own entity key.
 * Filters (QFilter) are evaluated in memory: a dotted path runs through
 * references and entry rows; query results are flat rows whose columns are named as selected.
 */
package kd.bos.host;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public final class Store {

    /** A stored reference: the referenced entity and id. */
    public static final class Ref implements Serializable {
        private static final long serialVersionUID = 1L;
        public final String entity;
        public final Object id;

        public Ref(String entity, Object id) {
            this.entity = entity;
            this.id = key(id);
        }

        @Override
        public String toString() {
            return entity + "#" + id;
        }
    }

    private static final Map<String, Map<Object, DynamicObject>> DATA = new HashMap<>();
    /** The platform's ids are 64-bit numbers beyond the int range. */
    private static long nextId = 10000000000L;

    private Store() {
    }

    public static synchronized void clear() {
        DATA.clear();
    }

    /** The tables as they are now, for rolling back an operation (stored objects are replaced on save, never changed in place). */
    public static synchronized Object snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new HashMap<>();
        DATA.forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
        return copy;
    }

    /** Puts back the tables of a snapshot. */
    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        DATA.clear();
        ((Map<String, Map<Object, DynamicObject>>) snapshot).forEach((entity, rows) -> DATA.put(entity, new LinkedHashMap<>(rows)));
    }

    public static synchronized long newId() {
        return nextId++;
    }

    /** Makes later ids greater than an id loaded from a data file. */
    private static void seenId(Object id) {
        if (id instanceof Long && (Long) id >= nextId) {
            nextId = (Long) id + 1;
        }
    }

    /** Ids are kept as Long where numeric. */
    public static Object key(Object id) {
        id = Values.plain(id);
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String && ((String) id).matches("-?\\d{1,18}")) {
            return Long.parseLong((String) id);
        }
        return id;
    }

    private static boolean emptyId(Object id) {
        return id == null || Long.valueOf(0L).equals(key(id)) || "".equals(id);
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return DATA.computeIfAbsent(EntityMetadataCache.tableOf(entity), k -> new LinkedHashMap<>());
    }

    /** The stored rows of the entity's table (none: empty), for reading. */
    private static Map<Object, DynamicObject> rows(String entity) {
        return DATA.getOrDefault(EntityMetadataCache.tableOf(entity), Collections.emptyMap());
    }

    // ---- saving

    /** Saves the objects (new ids for new heads and rows, given to the objects too). */
    public static synchronized void save(DynamicObject... objects) {
        for (DynamicObject o : objects) {
            giveIds(o);
            seenId(key(o.getPkValue()));
            table(o.getDataEntityType().getName()).put(key(o.getPkValue()), copy(o, true));
            o.getDataEntityState().setFromDatabase(true);
        }
    }

    /** Gives a new object (and its new entry rows) its ids, as the platform's bills carry them before they are saved. */
    public static synchronized void giveIds(DynamicObject o) {
        if (emptyId(o.rawValues().get("id"))) {
            o.set("id", newId());
        }
        for (Object v : o.rawValues().values()) {
            if (v instanceof DynamicObjectCollection && !(v instanceof MulBasedataDynamicObjectCollection)) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                for (int i = 0; i < rows.size(); i++) {
                    giveIds(rows.get(i));
                    if (Values.toLong(rows.get(i).rawValues().get("seq")) == null || rows.get(i).getInt("seq") == 0) {
                        rows.get(i).set("seq", i + 1);
                    }
                }
            }
        }
    }

    /** A copy of a stored object as loaded through the given entity key; a sister entity's type has the fields the bill holds. */
    private static DynamicObject loaded(DynamicObject o, String entity) {
        DynamicObjectType type = o.getDataEntityType();
        DynamicObject c = copy(o, entity.equals(type.getName()) ? type : EntityMetadataCache.getDataEntityType(entity), false);
        c.rawValues().forEach(c.getDataEntityType()::ensureProperty);
        return c;
    }

    private static DynamicObject copy(DynamicObject src, boolean toStore) {
        return copy(src, src.getDataEntityType(), toStore);
    }

    private static DynamicObject copy(DynamicObject src, DynamicObjectType type, boolean toStore) {
        DynamicObject c = new DynamicObject(type);
        c.getDataEntityState().setFromDatabase(true);
        for (Map.Entry<String, Object> e : src.rawValues().entrySet()) {
            c.rawValues().put(e.getKey(), copyValue(e.getValue(), c, toStore));
        }
        return c;
    }

    private static Object copyValue(Object v, DynamicObject owner, boolean toStore) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) v;
            DynamicObjectCollection c = rows instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection(rows.getDynamicObjectType(), owner)
                    : new DynamicObjectCollection(rows.getDynamicObjectType(), owner);
            for (DynamicObject row : rows) {
                c.add(copy(row, toStore));
            }
            return c;
        }
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            String entity = d.getDataEntityType().getName();
            Object id = key(d.getPkValue());
            if (toStore && !emptyId(id) && rows(entity).containsKey(id)) {
                return new Ref(entity, id);
            }
            return copy(d, toStore);
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).clone();
        }
        return v;
    }

    // ---- deleting

    public static synchronized int deleteIds(String entity, Object... ids) {
        int n = 0;
        for (Object id : ids) {
            n += table(entity).remove(key(id)) != null ? 1 : 0;
        }
        return n;
    }

    public static synchronized int delete(String entity, QFilter... filters) {
        List<Object> ids = queryPrimaryKeys(entity, filters, null, -1);
        return deleteIds(entity, ids.toArray());
    }

    /** Whether any stored object (or entry row) refers to the given one. */
    public static synchronized boolean isReferenced(String entity, Object id) {
        Object k = key(id);
        for (Map<Object, DynamicObject> t : DATA.values()) {
            for (DynamicObject o : t.values()) {
                if (refersTo(o, entity, k)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean refersTo(DynamicObject o, String entity, Object k) {
        for (Object v : o.rawValues().values()) {
            if (v instanceof Ref && sameTable(((Ref) v).entity, entity) && k.equals(((Ref) v).id)
                    || v instanceof DynamicObject && sameTable(((DynamicObject) v).getDataEntityType().getName(), entity)
                    && k.equals(key(((DynamicObject) v).getPkValue()))) {
                return true;
            }
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (refersTo(row, entity, k)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean sameTable(String a, String b) {
        return EntityMetadataCache.tableOf(a).equals(EntityMetadataCache.tableOf(b));
    }

    // ---- loading

    public static synchronized DynamicObject resolve(Ref ref) {
        return loadSingle(ref.entity, ref.id);
    }

    public static synchronized DynamicObject loadSingle(String entity, Object id) {
        DynamicObject o = rows(entity).get(key(id));
        return o == null ? null : loaded(o, entity);
    }

    public static synchronized boolean existsId(String entity, Object id) {
        return rows(entity).containsKey(key(id));
    }

    /** Stored objects (copies) that pass the filters, in order (orderBy as "f1 desc, f2"), at most top (-1: all). */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject o : matching(entity, filters, orderBy, top)) {
            list.add(loaded(o, entity));
        }
        return list;
    }

    public static synchronized List<DynamicObject> loadIds(String entity, Object... ids) {
        List<DynamicObject> list = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject o = loadSingle(entity, id);
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }

    public static synchronized boolean exists(String entity, QFilter... filters) {
        return !matching(entity, filters, null, 1).isEmpty();
    }

    public static synchronized List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject o : matching(entity, filters, orderBy, top)) {
            ids.add(o.getPkValue());
        }
        return ids;
    }

    private static List<DynamicObject> matching(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject o : rows(entity).values()) {
            if (test(o, Collections.emptyMap(), filters)) {
                list.add(o);
            }
        }
        sort(list, orderBy, o -> path -> values(o, path, Collections.emptyMap()));
        return top >= 0 && list.size() > top ? new ArrayList<>(list.subList(0, top)) : list;
    }

    private static boolean test(DynamicObject o, Map<String, DynamicObject> context, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(path -> values(o, path, context))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static <T> void sort(List<T> list, String orderBy, java.util.function.Function<T, java.util.function.Function<String, List<Object>>> fields) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<T> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] t = part.trim().split("\\s+");
            boolean desc = t.length > 1 && t[1].equalsIgnoreCase("desc");
            Comparator<T> c = (a, b) -> Values.compare(fields.apply(a).apply(t[0]).get(0), fields.apply(b).apply(t[0]).get(0));
            c = desc ? c.reversed() : c;
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        list.sort(cmp);
    }

    // ---- paths

    /**
     * Every value the dotted path has in the object: several where the path runs through entry rows
     * (unless the context fixes the row of that entry), one null where there is none. A reference
     * yields the referenced object; a multi-select reference yields the referenced ids.
     */
    public static List<Object> values(DynamicObject o, String path, Map<String, DynamicObject> context) {
        List<Object> out = new ArrayList<>();
        walk(o, path, "", context, out);
        if (out.isEmpty()) {
            out.add(null);
        }
        return out;
    }

    private static void walk(DynamicObject o, String path, String done, Map<String, DynamicObject> context, List<Object> out) {
        if (o == null) {
            out.add(null);
            return;
        }
        int dot = path.indexOf('.');
        String seg = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        Object raw = o.rawValues().get(seg);
        if ("id".equals(rest) && (raw instanceof Ref || raw instanceof DynamicObject)) {
            out.add(Values.plain(raw));
            return;
        }
        Object v = peek(o, seg);
        String here = done.isEmpty() ? seg : done + "." + seg;
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) v;
            if (context.containsKey(here)) {
                walk(context.get(here), rest == null ? "id" : rest, here, context, out);
            } else if (rest == null && v instanceof MulBasedataDynamicObjectCollection) {
                rows.forEach(r -> out.add(Values.plain(r.get("fbasedataid"))));
            } else if (rest == null) {
                out.addAll(rows);
            } else {
                rows.forEach(r -> walk(r, rest, here, context, out));
            }
        } else if (rest == null) {
            out.add(v instanceof LocaleString ? v.toString() : v);
        } else if (v instanceof DynamicObject) {
            walk((DynamicObject) v, rest, here, context, out);
        } else {
            out.add(null);
        }
    }

    /** A field of a (possibly stored) object, a reference read without changing the object. */
    private static Object peek(DynamicObject o, String field) {
        Object raw = o.rawValues().get(field);
        if (raw instanceof Ref) {
            return rows(((Ref) raw).entity).get(((Ref) raw).id);
        }
        if (raw != null || o.rawValues().containsKey(field)) {
            return raw;
        }
        IDataEntityProperty p = o.getDataEntityType().getProperty(field);
        if (p instanceof DynamicCollectionProperty) {
            DynamicObjectType item = ((DynamicCollectionProperty) p).getItemType();
            return item.getProperty("fbasedataid") != null ? new MulBasedataDynamicObjectCollection(item, o)
                    : new DynamicObjectCollection(item, o);
        }
        return o.get(field);
    }

    // ---- queries

    /**
     * Flat rows of the stored objects that pass the filters: one row per object, or per entry row
     * when fields of an entry are selected. Fields: "a, b.c, entry.d as x" ("*" for all head fields,
     * "entry.*" for all fields of an entry, named "entry.field").
     * A selected reference gives its id.
     */
    @SuppressWarnings("unchecked")
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<String[]> cols = columns(entity, selectFields);
        List<String> entries = new ArrayList<>();
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject o : rows(entity).values()) {
            entries.clear();
            for (String[] c : cols) {
                entryPaths(o, c[0], entries);
            }
            for (Map<String, DynamicObject> ctx : contexts(o, entries, 0, new HashMap<>())) {
                if (!test(o, ctx, filters)) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                for (String[] c : cols) {
                    Object v = values(o, c[0], ctx).get(0);
                    row.put(c[1], v instanceof DynamicObject ? Values.plain(v) : v);
                }
                rows.add(new Object[] {row, o, ctx});
            }
        }
        sort(rows, orderBy, r -> f -> ((Map<?, ?>) r[0]).containsKey(f) ? Collections.singletonList(((Map<?, ?>) r[0]).get(f))
                : values((DynamicObject) r[1], f, (Map<String, DynamicObject>) r[2]));
        DynamicObjectType type = new DynamicObjectType(entity);
        for (String[] c : cols) {
            type.addProperty(new DynamicSimpleProperty(c[1], Object.class));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (Object[] r : rows.subList(0, top >= 0 && rows.size() > top ? top : rows.size())) {
            DynamicObject d = new DynamicObject(type);
            d.rawValues().putAll((Map<String, Object>) r[0]);
            result.add(d);
        }
        return result;
    }

    private static List<String[]> columns(String entity, String selectFields) {
        List<String[]> cols = new ArrayList<>();
        for (String f : selectFields.split(",")) {
            String[] t = f.trim().split("\\s+");
            if (t[0].isEmpty()) {
                continue;
            }
            if (t[0].equals("*")) {
                Set<String> keys = new LinkedHashSet<>();
                rows(entity).values().forEach(o -> o.rawValues().forEach((k, v) -> {
                    if (!(v instanceof DynamicObjectCollection) && keys.add(k)) {
                        cols.add(new String[] {k, k});
                    }
                }));
                continue;
            }
            if (t[0].endsWith(".*")) {
                String entry = t[0].substring(0, t[0].length() - 2);
                Set<String> keys = new LinkedHashSet<>();
                rows(entity).values().forEach(o -> {
                    Object rows = peek(o, entry);
                    if (rows instanceof DynamicObjectCollection) {
                        ((DynamicObjectCollection) rows).forEach(r -> r.rawValues().forEach((k, v) -> {
                            if (!(v instanceof DynamicObjectCollection) && keys.add(k)) {
                                cols.add(new String[] {entry + "." + k, entry + "." + k});
                            }
                        }));
                    }
                });
                continue;
            }
            String alias = t.length >= 3 && t[1].equalsIgnoreCase("as") ? t[2] : t.length == 2 ? t[1] : t[0];
            cols.add(new String[] {t[0], alias});
        }
        return cols;
    }

    /** The entry paths ("entry", "entry.subentry", or a multi-select reference) a selected field runs through. */
    private static void entryPaths(DynamicObject o, String path, List<String> entries) {
        String[] segs = path.split("\\.");
        Object cur = o;
        String done = "";
        for (int i = 0; i < segs.length - 1 && cur instanceof DynamicObject; i++) {
            Object v = peek((DynamicObject) cur, segs[i]);
            done = done.isEmpty() ? segs[i] : done + "." + segs[i];
            if (v instanceof DynamicObjectCollection) {
                if (!entries.contains(done)) {
                    entries.add(done);
                }
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                cur = rows.isEmpty() ? rows.getDynamicObjectType().createInstance() : rows.get(0);
            } else {
                cur = v;
            }
        }
    }

    /** Every combination of rows of the given entries (an empty entry gives one null row). */
    private static List<Map<String, DynamicObject>> contexts(DynamicObject o, List<String> entries, int i, Map<String, DynamicObject> ctx) {
        if (i == entries.size()) {
            return Collections.singletonList(new HashMap<>(ctx));
        }
        String path = entries.get(i);
        int dot = path.lastIndexOf('.');
        DynamicObject owner = dot < 0 ? o : ctx.get(path.substring(0, dot));
        Object v = owner == null ? null : peek(owner, dot < 0 ? path : path.substring(dot + 1));
        Collection<DynamicObject> rows = v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : Collections.emptyList();
        List<Map<String, DynamicObject>> list = new ArrayList<>();
        for (DynamicObject row : rows.isEmpty() ? Arrays.asList((DynamicObject) null) : rows) {
            ctx.put(path, row);
            list.addAll(contexts(o, entries, i + 1, ctx));
        }
        ctx.remove(path);
        return list;
    }
}
