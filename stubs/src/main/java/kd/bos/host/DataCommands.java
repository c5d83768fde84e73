/*
 * Stand-in for the host platform's data screens: script verbs to fill, show and empty the store.
 *   load FILE.json      {"entity": [ {"id": 1, "field": value, "entry": [ {...} ] } ] }; references
 *                       as the referenced id (kd-entities.txt says which fields are references),
 *                       multi-select references as a list of ids, dates "yyyy-MM-dd"; objects without
 *                       an id get a new one.
 *   print ENTITY [ID...] the stored objects (all when no id), one field a line, entries row by row.
 *   clear               empties the store.
 */
package kd.bos.host;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;

public final class DataCommands {

    private DataCommands() {
    }

    public static void register(Launcher l) {
        l.register("load", "load FILE.json            load entity data into the store", (launcher, args) -> {
            String text = new String(Files.readAllBytes(launcher.resolve(args.get(0))), StandardCharsets.UTF_8);
            JSONObject data = JSON.parseObject(text, Feature.OrderedField);
            for (Map.Entry<String, Object> e : data.entrySet()) {
                JSONArray list = (JSONArray) e.getValue();
                for (Object item : list) {
                    DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(e.getKey()));
                    fill(o, (JSONObject) item);
                    Store.save(o);
                }
                launcher.out().println("  loaded " + list.size() + " " + e.getKey());
            }
        });
        l.register("print", "print ENTITY [ID...]      print stored objects", (launcher, args) -> {
            List<DynamicObject> list = args.size() > 1
                    ? Store.loadIds(args.get(0), args.subList(1, args.size()).toArray())
                    : Store.load(args.get(0), null, null, -1);
            if (list.isEmpty()) {
                launcher.out().println("  (none stored)");
            }
            for (DynamicObject o : list) {
                print(launcher.out(), o, "  ");
            }
        });
        l.register("clear", "clear                     empty the store", (launcher, args) -> Store.clear());
    }

    /** Gives the object the JSON values, converted as its type's fields say. */
    public static void fill(DynamicObject o, JSONObject json) {
        DynamicObjectType type = o.getDataEntityType();
        for (Map.Entry<String, Object> e : json.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            IDataEntityProperty p = type.getProperty(k);
            // a field learnt from an earlier object's value is as free as an unknown one
            boolean free = p == null || p.getPropertyType() == Object.class;
            if (v instanceof JSONArray && (p instanceof DynamicCollectionProperty || p == null && isRows((JSONArray) v))) {
                DynamicObjectCollection rows = o.getDynamicObjectCollection(k);
                for (Object item : (JSONArray) v) {
                    DynamicObject row = rows.addNew();
                    if (rows instanceof MulBasedataDynamicObjectCollection) {
                        row.set("fbasedataid", item instanceof JSONObject ? ((JSONObject) item).get("id") : item);
                    } else {
                        fill(row, (JSONObject) item);
                    }
                }
            } else if (v instanceof JSONObject) {
                DynamicObject ref = new DynamicObject(p instanceof BasedataProp
                        ? ((BasedataProp) p).getComplexType() : new DynamicObjectType(k));
                fill(ref, (JSONObject) v);
                o.set(k, ref);
            } else if (free && Values.looksLikeDate(v)) {
                o.set(k, Values.toDate(v));
            } else if (free && (k.equals("id") || v instanceof Integer)) {
                o.set(k, Values.toLong(v));
            } else if (p instanceof kd.bos.entity.property.DecimalProp && v instanceof Number) {
                // a decimal or amount column is read back with its scale, as from the database
                o.set(k, Values.toBigDecimal(v).setScale(kd.bos.entity.property.DecimalProp.SCALE, java.math.RoundingMode.HALF_UP));
            } else if (v instanceof JSONArray) {
                o.set(k, new ArrayList<>((JSONArray) v));
            } else {
                o.set(k, v);
            }
        }
    }

    private static boolean isRows(JSONArray a) {
        return !a.isEmpty() && a.stream().allMatch(x -> x instanceof JSONObject);
    }

    /** Prints the object: one field a line, references as id and number or name, entries row by row. */
    public static void print(PrintStream out, DynamicObject o, String indent) {
        out.println(indent + o.getDataEntityType().getName() + " #" + o.getPkValue());
        for (Map.Entry<String, Object> e : o.rawValues().entrySet()) {
            if (e.getKey().equals("id")) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof MulBasedataDynamicObjectCollection) {
                List<String> refs = new ArrayList<>();
                ((DynamicObjectCollection) v).forEach(r -> refs.add(text(r.rawValues().get("fbasedataid"))));
                out.println(indent + "  " + e.getKey() + ": " + refs);
            } else if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                out.println(indent + "  " + e.getKey() + ": " + rows.size() + " row(s)");
                for (int i = 0; i < rows.size(); i++) {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, Object> f : rows.get(i).rawValues().entrySet()) {
                        sb.append(sb.length() == 0 ? "" : ", ").append(f.getKey()).append('=')
                                .append(f.getValue() instanceof DynamicObjectCollection
                                        ? ((DynamicObjectCollection) f.getValue()).size() + " row(s)" : text(f.getValue()));
                    }
                    out.println(indent + "    [" + (i + 1) + "] " + sb);
                }
            } else {
                out.println(indent + "  " + e.getKey() + ": " + text(v));
            }
        }
    }

    /** A value as text: a reference as #id with the referenced number or name when stored. */
    public static String text(Object v) {
        if (v instanceof Store.Ref || v instanceof DynamicObject) {
            DynamicObject target = v instanceof Store.Ref ? Store.resolve((Store.Ref) v) : (DynamicObject) v;
            String label = target == null ? null
                    : !target.getString("number").isEmpty() ? target.getString("number") : target.getString("name");
            return "#" + Values.plain(v) + (label == null || label.isEmpty() ? "" : " (" + label + ")");
        }
        if (v instanceof BigDecimal || v instanceof java.util.Date) {
            return Values.format(v);
        }
        return String.valueOf(v);
    }
}
