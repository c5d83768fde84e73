/* Stand-in for the host platform's data-set engine entry point; also keeps cached results by id. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Algo {

    private static final Map<String, CachedDataSet> CACHE = new ConcurrentHashMap<>();

    private Algo() {
    }

    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta meta) {
        return new DataSetBuilder(meta);
    }

    public DataSet createDataSet(Input[] inputs) {
        List<Object[]> rows = new ArrayList<>();
        for (Input in : inputs) {
            rows.addAll(in.rows());
        }
        return new DataSet(inputs[0].getRowMeta(), rows);
    }

    public DataSet createDataSet(List<Object[]> rows, RowMeta meta) {
        return new DataSet(meta, new ArrayList<>(rows));
    }

    /** Keeps a copy of the rows under a new id (the report host caches its results this way). */
    public static String cache(DataSet data) {
        String id = UUID.randomUUID().toString();
        CACHE.put(id, new CachedDataSet(data.copy()));
        return id;
    }

    public static CachedDataSet getCacheDataSet(String id) {
        CachedDataSet c = CACHE.get(id);
        if (c == null) {
            throw new IllegalStateException("no cached data set " + id);
        }
        return c;
    }
}
