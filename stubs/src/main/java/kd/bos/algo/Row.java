/* Stand-in for the host platform's data-set row: values by field name or position, with the typed
 * getters converting as the callers expect. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public class Row {

    private final RowMeta meta;
    final Object[] values;

    Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public Object get(int i) {
        return values[i];
    }

    public Object get(String name) {
        return values[meta.getFieldIndex(name)];
    }

    public String getString(String name) {
        return Expr.str(get(name));
    }

    public String getString(int i) {
        return Expr.str(get(i));
    }

    public Long getLong(String name) {
        return toLong(get(name));
    }

    public Long getLong(int i) {
        return toLong(get(i));
    }

    public Integer getInteger(String name) {
        Long l = toLong(get(name));
        return l == null ? null : l.intValue();
    }

    public Integer getInteger(int i) {
        Long l = toLong(get(i));
        return l == null ? null : l.intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return Expr.num(get(name));
    }

    public BigDecimal getBigDecimal(int i) {
        return Expr.num(get(i));
    }

    public Date getDate(String name) {
        return Expr.toDate(get(name));
    }

    public Date getDate(int i) {
        return Expr.toDate(get(i));
    }

    public Boolean getBoolean(String name) {
        Object v = get(name);
        return v == null ? null : Expr.truth(v);
    }

    public Boolean getBoolean(int i) {
        Object v = get(i);
        return v == null ? null : Expr.truth(v);
    }

    private static Long toLong(Object v) {
        if (v == null || (v instanceof String && ((String) v).trim().isEmpty())) {
            return null;
        }
        return Expr.num(v).longValue();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(meta.getFieldName(i)).append('=').append(Expr.str(values[i]));
        }
        return sb.toString();
    }
}
