/* Stand-in for the host platform's list event: one row of list data is packed for display. */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {

    private final DynamicObject rowData;
    private Object formatValue;
    private final java.util.List<String> noMergeKey = new java.util.ArrayList<>();

    public PackageDataEvent(Object source, DynamicObject rowData) {
        super(source);
        this.rowData = rowData;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    /** The shown value of the cell being packed. */
    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }

    /** Columns whose cells must not merge with the row above. */
    public java.util.List<String> getNoMergeKey() {
        return noMergeKey;
    }
}
