/* Stand-in for the host platform's report filter: the filter panel's items (in order), the table
 * head filters and the common filters handed in by the caller. */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<FilterItemInfo> items = new ArrayList<>();
    private final List<FilterItemInfo> tableHeadItems = new ArrayList<>();
    private Map<String, QFilter> commFilter;

    public List<FilterItemInfo> getFilterItems() {
        return items;
    }

    public List<FilterItemInfo> getTableHeadFilterItems() {
        return tableHeadItems;
    }

    public FilterItemInfo getFilterItem(String propName) {
        for (FilterItemInfo item : items) {
            if (item.getPropName().equals(propName)) {
                return item;
            }
        }
        return null;
    }

    public boolean containProp(String propName) {
        return getFilterItem(propName) != null;
    }

    /** Adds the item, or sets the value of the item already there. */
    public void addFilterItem(String propName, Object value) {
        FilterItemInfo item = getFilterItem(propName);
        if (item == null) {
            items.add(new FilterItemInfo(propName, value));
        } else {
            item.setValue(value);
        }
    }


    public void setCommFilter(Map<String, QFilter> commFilter) {
        this.commFilter = commFilter;
    }
}
