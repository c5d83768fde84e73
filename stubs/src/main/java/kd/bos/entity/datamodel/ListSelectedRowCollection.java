/* Stand-in for the host platform's selected rows of a list. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    private static final long serialVersionUID = 1L;

    public ListSelectedRowCollection() {
    }

    public ListSelectedRowCollection(Collection<ListSelectedRow> rows) {
        super(rows);
    }

    /** The distinct bill ids of the rows, in order. */
    public Object[] getPrimaryKeyValues() {
        Set<Object> ids = new LinkedHashSet<>();
        for (ListSelectedRow row : this) {
            ids.add(row.getPrimaryKeyValue());
        }
        return ids.toArray();
    }

    /** One row a bill. */
    public ListSelectedRowCollection getBillListSelectedRowCollection() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Set<Object> ids = new LinkedHashSet<>();
        for (ListSelectedRow row : this) {
            if (ids.add(row.getPrimaryKeyValue())) {
                rows.add(row);
            }
        }
        return rows;
    }
}
