/* Stand-in for the host platform's report list control: the columns and the rows of the last query,
 * and the hyperlink listeners. */
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class ReportList extends Control {

    private final List<AbstractReportColumn> columns = new ArrayList<>();
    private final List<DynamicObject> rows = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private final IReportListModel model = new IReportListModel() {
        public int getRowCount() {
            return rows.size();
        }

        public DynamicObject getRowData(int rowIndex) {
            return rows.get(rowIndex);
        }
    };

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    public IReportListModel getReportModel() {
        return model;
    }

    public int getTotalRecords() {
        return rows.size();
    }

    /** Puts the rows of a finished query into the list. */
    public void setRows(List<DynamicObject> data) {
        rows.clear();
        rows.addAll(data);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        if (!hyperListeners.contains(listener)) {
            hyperListeners.add(listener);
        }
    }

    /** A click on a hyperlink cell. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, rowIndex);
        e.setRowData(rows.get(rowIndex));
        for (HyperLinkClickListener l : new ArrayList<>(hyperListeners)) {
            l.hyperLinkClick(e);
        }
    }
}
