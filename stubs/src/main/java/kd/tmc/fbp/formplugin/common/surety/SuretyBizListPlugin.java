/* Stand-in for the treasury base library's base of bill lists with surety (deposit) operations: the list toolbar's
   "viewsurety" item opens the list of the surety bills ("fbd_suretybill") of the selected bills' debits, when the list's
   checkBeforeSurety (some row selected, or a subclass's own check) lets it. */
package kd.tmc.fbp.formplugin.common.surety;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public abstract class SuretyBizListPlugin extends AbstractTmcBillBaseList {

    public boolean checkBeforeSurety() {
        return !getSelectedIdList().isEmpty();
    }

    protected boolean isViewSuretyRelease() {
        return false;
    }

    protected List<Long> getDebitIds() {
        return new ArrayList<>(getSelectedIdList());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners("toolbarap");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if ("viewsurety".equals(evt.getItemKey()) && checkBeforeSurety()) {
            ListShowParameter list = new ListShowParameter();
            list.setBillFormId("fbd_suretybill");
            list.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            list.getListFilterParameter().getQFilters().add(new QFilter("debitbillid", "in", getDebitIds()));
            getView().showForm(list);
        }
    }
}
