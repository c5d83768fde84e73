/* Stand-in for the treasury base library's analysis (qing) data plugin base: a form plugin whose
 * columns (key, caption, qing type, ...) and data set the subclass gives. */
package kd.tmc.fbp.report.qing.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractQingAnlsDataPlugin extends AbstractFormPlugin {

    protected abstract List<Object[]> getColumnItems();

    protected abstract DataSet getDataSet(Map<String, Object> map);

    /** Column position by field key, in the order of getColumnItems(). */
    protected Map<String, Integer> createDataIndex() {
        Map<String, Integer> index = new LinkedHashMap<>();
        for (Object[] column : getColumnItems()) {
            index.put((String) column[0], index.size());
        }
        return index;
    }

    /** The value shown in a cell: numbers and dates as they are, everything else as text. */
    protected Object translateCellDisplay(String field, Object value, Row row) {
        return value == null || value instanceof Number || value instanceof Long ? value : value.toString();
    }
}
