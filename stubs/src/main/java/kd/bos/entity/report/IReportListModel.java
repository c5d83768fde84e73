/* Stand-in for the host platform's report list data: the result rows as data objects. */
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

public interface IReportListModel {

    int getRowCount();

    DynamicObject getRowData(int rowIndex);
}
