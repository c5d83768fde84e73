/* Stand-in for the host platform's data object: field values by name, typed getters that convert,
   entries as DynamicObjectCollections, references as DynamicObjects (stored ones resolved by id; within one
   object and its entry rows, one object per referenced entity and id, as a batch load of a bill gives them). */
package kd.bos.dataentity.entity;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class DynamicObject extends DataEntityBase {

    private static final long serialVersionUID = 1L;

    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;
    private final DataEntityState state = new DataEntityState();
    /** Of a head object: the references it and its entry rows have read, by entity and id. */
    private transient Map<String, DynamicObject> references;

    public DynamicObject() {
        this(new DynamicObjectType("dynamicobject"));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        set("id", pk);
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The raw values held, by field name (references may be unresolved {@link Store.Ref}s). */
    public Map<String, Object> rawValues() {
        return values;
    }

    @Override
    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : Values.plain(id);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            Object v = values.get(name);
            if (v instanceof Store.Ref) {
                DynamicObject target = shared((Store.Ref) v);
                if (target == null) {
                    return null;
                }
                values.put(name, target);
                return target;
            }
            return v;
        }
        IDataEntityProperty p = type.getProperty(name);
        if (p instanceof DynamicCollectionProperty) {
            return getDynamicObjectCollection(name);
        }
        if (p instanceof DynamicProperty) {
            return ((DynamicProperty) p).getDefaultValue();
        }
        if (name.endsWith("_id") && name.length() > 3) {
            String base = name.substring(0, name.length() - 3);
            if (values.containsKey(base) || type.getProperty(base) instanceof BasedataProp) {
                Object v = Values.plain(values.get(base));
                return v == null ? 0L : v;
            }
        }
        if ("number".equals(name) && values.containsKey("billno")) { // a bill picked as base data: its number is the bill number
            return values.get("billno");
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
        }
        // An undeclared name gives null in this stub; the platform's get throws for a field the
        // type does not declare.
        return null;
    }

    /** The referenced object: the one the head object or another of its rows already read for that entity and id, else loaded. */
    private DynamicObject shared(Store.Ref ref) {
        DynamicObject head = this;
        while (head.parent instanceof DynamicObject && head.parent != this) {
            head = (DynamicObject) head.parent;
        }
        if (head.references == null) {
            head.references = new HashMap<>();
        }
        DynamicObject target = head.references.get(ref.toString());
        if (target == null) {
            target = Store.resolve(ref);
            if (target != null) {
                head.references.put(ref.toString(), target);
            }
        }
        return target;
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public void set(int index, Object value) {
        set(type.getProperties().get(index).getName(), value);
    }

    public void set(String name, Object value) {
        IDataEntityProperty p = type.getProperty(name);
        if (p == null && name.endsWith("_id") && name.length() > 3) {
            String base = name.substring(0, name.length() - 3);
            IDataEntityProperty bp = type.getProperty(base);
            Object old = values.get(base);
            if (bp instanceof BasedataProp || old instanceof DynamicObject || old instanceof Store.Ref) {
                String target = bp instanceof BasedataProp ? ((BasedataProp) bp).getBaseEntityId(this)
                        : old instanceof Store.Ref ? ((Store.Ref) old).entity
                        : ((DynamicObject) old).getDataEntityType().getName();
                Long id = Values.toLong(value);
                values.put(base, id == null || id == 0L ? null : new Store.Ref(target, id));
                return;
            }
        }
        if (value instanceof MulBasedataDynamicObjectCollection && p instanceof DynamicCollectionProperty
                && ((DynamicCollectionProperty) p).getItemType().getProperty("fbasedataid") != null
                && ((MulBasedataDynamicObjectCollection) value).stream().anyMatch(r -> r.getDataEntityType().getProperty("fbasedataid") == null)) {
            value = new java.util.ArrayList<>((MulBasedataDynamicObjectCollection) value); // base-data objects, not its rows: the values to hold
        }
        if (p instanceof DynamicCollectionProperty && value != null && !(value instanceof MulBasedataDynamicObjectCollection)
                && ((DynamicCollectionProperty) p).getItemType().getProperty("fbasedataid") != null) {
            value = mulRef(((DynamicCollectionProperty) p).getItemType(), value);
        } else if (p instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            Long id = Values.toLong(value);
            value = id == null || id == 0L ? null : new Store.Ref(((BasedataProp) p).getBaseEntityId(this), id);
        } else if (p instanceof DynamicSimpleProperty && value != null) {
            value = convert(value, p.getPropertyType());
        } else if (p instanceof DynamicSimpleProperty && p.getPropertyType() == OrmLocaleValue.class) {
            value = new OrmLocaleValue(); // a multi-language field cleared keeps its (empty) value
        }
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        if (p == null) {
            // The field is added to the type in this stub; the platform's set throws for an
            // undeclared field.
            type.ensureProperty(name, value);
        }
        values.put(name, value);
    }

    /** A multi-select reference value from ids, referenced objects or rows (a collection, an array or one). */
    private MulBasedataDynamicObjectCollection mulRef(DynamicObjectType itemType, Object value) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(itemType, this);
        Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray()
                : value.getClass().isArray() ? new Object[Array.getLength(value)] : new Object[] {value};
        for (int i = 0; value.getClass().isArray() && i < items.length; i++) {
            items[i] = Array.get(value, i);
        }
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).getDataEntityType().getProperty("fbasedataid") != null) {
                rows.add((DynamicObject) item);
            } else if (item != null) {
                rows.addNew().set("fbasedataid", item);
            }
        }
        return rows;
    }

    private static Object convert(Object v, Class<?> t) {
        if (t == BigDecimal.class) {
            return v instanceof String && ((String) v).isEmpty() ? null : Values.toBigDecimal(v);
        } else if (t == Long.class) {
            return Values.toLong(v);
        } else if (t == Integer.class) {
            Long l = Values.toLong(v);
            return l == null ? null : l.intValue();
        } else if (t == Boolean.class) {
            return Values.toBoolean(v);
        } else if (t == Date.class) {
            return Values.toDate(v);
        } else if (t == OrmLocaleValue.class && !(v instanceof LocaleString)) {
            return new OrmLocaleValue(v.toString());
        } else if (t == String.class && !(v instanceof String)) {
            return v instanceof LocaleString ? v : String.valueOf(Values.plain(v));
        }
        return v;
    }

    /** A text; an unset text or undeclared field reads "" (an unset reference, date or number field: null). */
    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            IDataEntityProperty p = type.getProperty(name);
            Class<?> t = p == null ? Object.class : p.getPropertyType();
            return t == Object.class || t == String.class || t == OrmLocaleValue.class ? "" : null;
        }
        return v instanceof DynamicObject ? String.valueOf(Values.plain(v)) : v.toString();
    }

    public long getLong(String name) {
        Long v = Values.toLong(get(name));
        return v == null ? 0L : v;
    }

    public int getInt(String name) {
        Long v = Values.toLong(get(name));
        return v == null ? 0 : v.intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal v = Values.toBigDecimal(get(name));
        return v == null ? BigDecimal.ZERO : v;
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public boolean getBoolean(String name) {
        Boolean v = Values.toBoolean(get(name));
        return v != null && v;
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(v == null ? null : v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v == null && name.indexOf('.') > 0 && type.getProperty(name) == null) {
            v = get(name);
        }
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        IDataEntityProperty p = type.getProperty(name);
        DynamicObjectType itemType = p instanceof DynamicCollectionProperty
                ? ((DynamicCollectionProperty) p).getItemType() : null;
        DynamicObjectCollection rows;
        // An undeclared entry is created in this stub; the platform throws for it.
        if (itemType == null) {
            itemType = new EntityType(name);
            itemType.setParent(type);
            rows = new DynamicObjectCollection(itemType, this);
            type.addProperty(new DynamicCollectionProperty(name, itemType));
        } else if (itemType.getProperty("fbasedataid") != null) {
            rows = new MulBasedataDynamicObjectCollection(itemType, this);
        } else {
            rows = new DynamicObjectCollection(itemType, this);
        }
        values.put(name, rows);
        return rows;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
