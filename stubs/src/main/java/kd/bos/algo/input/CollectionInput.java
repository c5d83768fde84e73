/* Stand-in for the host platform's data-set input over a collection of value arrays. */
package kd.bos.algo.input;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;

public class CollectionInput implements Input {

    private final RowMeta meta;
    private final Collection<Object[]> values;

    public CollectionInput(RowMeta meta, Collection<Object[]> values) {
        this.meta = meta;
        this.values = values;
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public List<Object[]> rows() {
        return new ArrayList<>(values);
    }
}
