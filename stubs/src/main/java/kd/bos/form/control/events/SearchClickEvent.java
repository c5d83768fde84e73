/* Stand-in for the host platform's filter-panel search click event. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class SearchClickEvent extends EventObject {

    private final java.util.List<kd.bos.orm.query.QFilter> filters = new java.util.ArrayList<>();

    public SearchClickEvent(Object source) {
        super(source);
    }

    public SearchClickEvent(Object source, java.util.List<kd.bos.orm.query.QFilter> filters) {
        super(source);
        this.filters.addAll(filters);
    }

    /** The conditions chosen on the filter panel. */
    public java.util.List<kd.bos.orm.query.QFilter> getFilters() {
        return filters;
    }
}
