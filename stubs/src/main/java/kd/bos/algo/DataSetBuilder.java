/* Stand-in for the host platform's DataSet builder: rows appended one by one. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {

    private final RowMeta meta;
    private final List<Object[]> rows = new ArrayList<>();

    DataSetBuilder(RowMeta meta) {
        this.meta = meta;
    }

    public DataSetBuilder append(Object[] values) {
        rows.add(values.clone());
        return this;
    }

    public DataSetBuilder append(Row row) {
        return append(row.values);
    }

    public DataSet build() {
        return new DataSet(meta, new ArrayList<>(rows));
    }
}
