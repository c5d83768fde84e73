/* Stand-in for the host platform's data-set row layout: the fields in order, found by name
 * (case-insensitive). */
package kd.bos.algo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RowMeta {

    private final Field[] fields;
    private final Map<String, Integer> index = new HashMap<>();

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
        for (int i = 0; i < fields.length; i++) {
            index.putIfAbsent(fields[i].getName().toLowerCase(Locale.ROOT), i);
        }
    }

    public RowMeta(String[] names, DataType[] types) {
        this(fields(names, types));
    }

    private static Field[] fields(String[] names, DataType[] types) {
        Field[] f = new Field[names.length];
        for (int i = 0; i < f.length; i++) {
            f[i] = new Field(names[i], types[i]);
        }
        return f;
    }

    RowMeta(List<Field> fields) {
        this(fields.toArray(new Field[0]));
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    public int getFieldCount() {
        return fields.length;
    }

    public String getFieldName(int i) {
        return fields[i].getName();
    }

    public DataType[] getDataTypes() {
        DataType[] types = new DataType[fields.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = fields[i].getDataType();
        }
        return types;
    }

    public DataType getDataType(int i) {
        return fields[i].getDataType();
    }

    public int getFieldIndex(String name) {
        int i = getFieldIndex(name, false);
        if (i < 0) {
            throw new IllegalArgumentException("no field '" + name + "' in " + String.join(",", getFieldNames()));
        }
        return i;
    }

    public int getFieldIndex(String name, boolean failIfMissing) {
        Integer i = index.get(name.trim().toLowerCase(Locale.ROOT));
        if (i == null && failIfMissing) {
            return getFieldIndex(name);
        }
        return i == null ? -1 : i;
    }
}
