/* Stand-in for the host platform's cached DataSet (kept under an id, read by pages). */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class CachedDataSet {

    private final DataSet data;

    CachedDataSet(DataSet data) {
        this.data = data;
    }

    public int getRowCount() {
        return data.rows.size();
    }

    public RowMeta getRowMeta() {
        return data.meta;
    }

    public DataSet toDataSet(Algo algo, boolean close) {
        return data.copy();
    }

    public List<Row> getList(int start, int limit) {
        List<Row> list = new ArrayList<>();
        for (int i = Math.max(start, 0); i < Math.min(start + limit, data.rows.size()); i++) {
            list.add(new Row(data.meta, data.rows.get(i)));
        }
        return list;
    }
}
