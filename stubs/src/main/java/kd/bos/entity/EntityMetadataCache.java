/* Stand-in for the host platform's entity metadata. The few fields a job must know about are listed in
   the classpath resource kd-entities.txt, lines "ENTITY FIELD TYPE [TARGET]" ('#' comments); ENTITY is
   "entity" or "entity.entry" (or deeper) for entry fields; TYPE is ref, mulref, entry, amount, decimal,
   combo, date, text, mtext, bool, int, long or typeref; TARGET is the referenced entity of ref and mulref,
   the field of the same row naming the referenced entity of typeref, the items of a combo
   ("A:Saved,B:Submitted") or the maximum length of a text. A line "ENTITY mainorg FIELD" names the
   entity's main organisation field.
   A line "ENTITY table OTHER" says that ENTITY keeps its rows in OTHER's table (a layout or sister
   entity of one bill): it has OTHER's fields too, and the store reads and writes OTHER's rows for it.
   Every other field of every entity is schema-less. */
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;

public class EntityMetadataCache {

    public static final String RESOURCE = "kd-entities.txt";

    private static Map<String, List<String[]>> lines;
    private static final Map<String, String> TABLE_OF = new HashMap<>();
    private static final Map<String, String> MAIN_ORG = new HashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static final List<TableDefine> TABLES = new ArrayList<>();

    public static synchronized MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type == null) {
            type = new MainEntityType(entityName);
            TYPES.put(entityName, type);
            // a sister entity has the fields of each entity up its "table" chain, the table's own first
            lines();
            List<String> owners = new ArrayList<>();
            for (String owner = entityName; TABLE_OF.containsKey(owner) && owners.size() < 10; ) {
                owner = TABLE_OF.get(owner);
                owners.add(0, owner);
            }
            for (String owner : owners) {
                fill(type, owner);
            }
            fill(type, entityName);
        }
        return type;
    }

    private static void fill(DynamicObjectType type, String path) {
        List<String> entries = new ArrayList<>();
        for (String[] t : lines().getOrDefault(path, new ArrayList<>())) {
            String field = t[1];
            String target = t.length > 3 ? t[3] : null;
            switch (t[2]) {
                case "ref":
                    type.addProperty(new BasedataProp(field, target));
                    break;
                case "typeref": // a reference whose entity the value of field TARGET of the same object names
                    type.addProperty(new BasedataProp(field, null, target));
                    break;
                case "mulref":
                    EntityType item = new EntityType(field);
                    item.addProperty(new BasedataProp("fbasedataid", target));
                    type.addProperty(new DynamicCollectionProperty(field, item));
                    break;
                case "entry":
                    entries.add(field);
                    break;
                default:
                    type.addProperty(simple(field, t[2], target));
            }
        }
        String prefix = path + ".";
        for (String key : lines().keySet()) {
            if (key.startsWith(prefix) && key.indexOf('.', prefix.length()) < 0 && !entries.contains(key.substring(prefix.length()))) {
                entries.add(key.substring(prefix.length()));
            }
        }
        for (String entry : entries) {
            EntityType item = new EntityType(entry);
            fill(item, prefix + entry);
            type.addProperty(new EntryProp(entry, item));
        }
    }

    /** The entity whose table keeps this entity's rows (itself unless a "table" line says otherwise). */
    public static String tableOf(String entityName) {
        lines();
        for (int i = 0; i < 10 && TABLE_OF.containsKey(entityName); i++) {
            entityName = TABLE_OF.get(entityName);
        }
        return entityName;
    }

    /** The main organisation field a line "ENTITY mainorg FIELD" names (for it or up its "table" chain), else null. */
    public static String mainOrgOf(String entityName) {
        lines();
        for (int i = 0; i < 10 && TABLE_OF.containsKey(entityName) && !MAIN_ORG.containsKey(entityName); i++) {
            entityName = TABLE_OF.get(entityName);
        }
        return MAIN_ORG.get(entityName);
    }

    private static DynamicProperty simple(String field, String kind, String extra) {
        switch (kind) {
            case "amount":
                return new AmountProp(field);
            case "decimal":
                return new DecimalProp(field);
            case "combo":
                ComboProp combo = new ComboProp(field);
                for (String item : extra == null ? new String[0] : extra.split(",")) {
                    String[] vn = item.split(":", 2);
                    combo.getComboItems().add(new ValueMapItem(vn[0], new LocaleString(vn.length > 1 ? vn[1] : vn[0])));
                }
                return combo;
            case "text":
                TextProp text = new TextProp(field);
                text.setMaxLenth(extra == null ? 0 : Integer.parseInt(extra));
                return text;
            case "mtext":
                return new DynamicSimpleProperty(field, OrmLocaleValue.class);
            case "date":
                return new DynamicSimpleProperty(field, Date.class);
            case "bool":
                return new DynamicSimpleProperty(field, Boolean.class);
            case "int":
                return new DynamicSimpleProperty(field, Integer.class);
            case "long":
                return new DynamicSimpleProperty(field, Long.class);
            default:
                throw new IllegalStateException(RESOURCE + ": unknown type " + kind + " of " + field);
        }
    }

    public static TableDefine loadMainTableDefine(String entityName) {
        return loadTableDefine(entityName, entityName);
    }

    /** The table of an entity (entryKey = the entity's own key) or of one of its entries. */
    public static synchronized TableDefine loadTableDefine(String entityName, String entryKey) {
        for (TableDefine t : TABLES) {
            if (t.getEntityNumber().equals(entityName) && t.getEntityKey().equals(entryKey)) {
                return t;
            }
        }
        TableDefine t = new TableDefine(100L + TABLES.size(), entityName, entryKey);
        TABLES.add(t);
        return t;
    }

    public static synchronized TableDefine loadTableDefine(Long tableId) {
        return TABLES.stream().filter(t -> t.getTableId().equals(tableId)).findFirst().orElse(null);
    }

    private static synchronized Map<String, List<String[]>> lines() {
        if (lines == null) {
            Map<String, List<String[]>> map = new HashMap<>();
            try {
                Enumeration<URL> urls = EntityMetadataCache.class.getClassLoader().getResources(RESOURCE);
                while (urls.hasMoreElements()) {
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = r.readLine()) != null) {
                            int hash = line.indexOf('#');
                            String[] t = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                            if (t.length == 3 && t[1].equals("table")) {
                                TABLE_OF.put(t[0], t[2]);
                            } else if (t.length == 3 && t[1].equals("mainorg")) {
                                MAIN_ORG.put(t[0], t[2]);
                            } else if (t.length >= 3) {
                                map.computeIfAbsent(t[0], k -> new ArrayList<>()).add(t);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + RESOURCE, e);
            }
            lines = map;
        }
        return lines;
    }
}
