/* Stand-in for the host platform's form event: a hyperlink field (head or entry cell) was clicked. */
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {

    private final String fieldName;
    private final int rowIndex;
    private boolean cancel;
    private kd.bos.dataentity.entity.DynamicObject rowData;

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex) {
        super(source);
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** The clicked row's data (lists and report lists). */
    public kd.bos.dataentity.entity.DynamicObject getRowData() {
        return rowData;
    }

    public void setRowData(kd.bos.dataentity.entity.DynamicObject rowData) {
        this.rowData = rowData;
    }
}
