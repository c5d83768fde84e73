/* Stand-in for the host platform's event that lets a report form switch its list to a tree. */
package kd.bos.report.events;

import java.util.EventObject;

public class TreeReportListEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean treeReportList;

    public TreeReportListEvent(Object source) {
        super(source);
    }

    public void setTreeReportList(boolean treeReportList) {
        this.treeReportList = treeReportList;
    }

    public boolean isTreeReportList() {
        return treeReportList;
    }
}
