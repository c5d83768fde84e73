/* Stand-in for the host platform's list event: the list builds its filter; plugins add QFilters. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {

    private final List<QFilter> qFilters = new ArrayList<>();
    private final List<QFilter> customQFilters = new ArrayList<>();
    private String orderBy;

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /** All filters joined with AND (null when there are none). */
    public QFilter joinAllQFiltersToAnd() {
        QFilter all = null;
        for (QFilter f : qFilters) {
            if (f != null) {
                all = all == null ? f : all.and(f);
            }
        }
        return all;
    }
}
