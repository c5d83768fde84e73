/* Stand-in for the host platform's join step of a DataSet: on(left, right) keys, then the selected
 * fields of both sides (expressions with aliases allowed), computed on finish(). */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String[]> on = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        on.add(new String[] {leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public JoinDataSet select(String[] leftFields) {
        return select(leftFields, new String[0]);
    }

    private List<Object> key(DataSet d, Object[] r, int side) {
        List<Object> k = new ArrayList<>();
        for (String[] o : on) {
            Object v = r[d.meta.getFieldIndex(o[side])];
            k.add(v instanceof Number ? Expr.num(v).stripTrailingZeros() : v);
        }
        return k;
    }

    public DataSet finish() {
        String[] lf = leftFields == null ? left.meta.getFieldNames() : leftFields;
        String[] rf = rightFields == null ? right.meta.getFieldNames() : rightFields;
        Map<List<Object>, List<Object[]>> index = new LinkedHashMap<>();
        for (Object[] r : right.rows) {
            index.computeIfAbsent(key(right, r, 1), x -> new ArrayList<>()).add(r);
        }
        List<Object[][]> pairs = new ArrayList<>();
        java.util.Set<Object[]> matchedRight = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (Object[] l : left.rows) {
            List<Object> k = key(left, l, 0);
            List<Object[]> m = k.contains(null) ? null : index.get(k);
            if (m != null) {
                for (Object[] r : m) {
                    pairs.add(new Object[][] {l, r});
                    matchedRight.add(r);
                }
            } else if (type == JoinType.LEFT || type == JoinType.FULL) {
                pairs.add(new Object[][] {l, null});
            }
        }
        if (type == JoinType.RIGHT || type == JoinType.FULL) {
            for (Object[] r : right.rows) {
                if (!matchedRight.contains(r)) {
                    pairs.add(new Object[][] {null, r});
                }
            }
        }
        List<Expr.Item> items = new ArrayList<>();
        List<Boolean> leftFirst = new ArrayList<>();
        for (String[] side : new String[][] {lf, rf}) {
            for (String s : side) {
                for (String part : Expr.splitTop(s)) {
                    items.add(Expr.item(part));
                    leftFirst.add(side == lf);
                }
            }
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[][] p : pairs) {
            Object[] n = new Object[items.size()];
            for (int i = 0; i < n.length; i++) {
                boolean lfirst = leftFirst.get(i);
                n[i] = items.get(i).expr.eval(name -> lookup(name, p, lfirst));
            }
            out.add(n);
        }
        List<Field> fields = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            boolean lfirst = leftFirst.get(i);
            DataType t = items.get(i).expr.type(name -> {
                DataType a = (lfirst ? left : right).typeOf(name);
                return a != null ? a : (lfirst ? right : left).typeOf(name);
            });
            for (int j = 0; t == null && j < out.size(); j++) {
                t = DataType.of(out.get(j)[i]);
            }
            fields.add(new Field(items.get(i).name, t == null ? DataType.StringType : t));
        }
        return new DataSet(new RowMeta(fields), out);
    }

    private Object lookup(String name, Object[][] p, boolean leftFirst) {
        DataSet[] order = leftFirst ? new DataSet[] {left, right} : new DataSet[] {right, left};
        for (DataSet d : order) {
            int i = d.meta.getFieldIndex(name, false);
            if (i >= 0) {
                Object[] r = p[d == left ? 0 : 1];
                return r == null ? null : r[i];
            }
        }
        throw new IllegalArgumentException("no field '" + name + "' in join of " + Arrays.toString(left.meta.getFieldNames())
                + " and " + Arrays.toString(right.meta.getFieldNames()));
    }
}
