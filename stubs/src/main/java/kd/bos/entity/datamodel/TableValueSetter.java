/* Stand-in for the host platform's batch of entry rows: field names, then one value array a row. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    public TableValueSetter addField(String field, Object... values) {
        fields.add(field);
        return this;
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    public int getCount() {
        return rows.size();
    }

    public List<String> getFields() {
        return fields;
    }

    public Object getValue(String field, int row) {
        int i = fields.indexOf(field);
        Object[] values = rows.get(row);
        return i >= 0 && i < values.length ? values[i] : null;
    }
}
