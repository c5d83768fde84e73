/* Stand-in for the host platform's list view: a form showing the rows of a bill entity. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();

    ListSelectedRow getCurrentSelectedRowInfo();

    Object getFocusRowPkId();

    void refresh();

    /** The list's model: which entity it lists. */
    kd.bos.entity.datamodel.IDataModel getListModel();
}
