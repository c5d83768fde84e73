/* Stand-in for the host platform's analysis data page: column index by field key and the rows. */
package kd.bos.entity.qing;

import java.util.List;
import java.util.Map;

public class QingData {

    private Map<String, Integer> dataindex;
    private List<Object[]> rows;

    public Map<String, Integer> getDataindex() {
        return dataindex;
    }

    public void setDataindex(Map<String, Integer> dataindex) {
        this.dataindex = dataindex;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public void setRows(List<Object[]> rows) {
        this.rows = rows;
    }
}
