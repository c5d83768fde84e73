/*
 * List plugin for loan instalment plans that restricts the list to interest-plan records and
 * handles one custom operation. After a successful "check_loan", it opens the selected row's loan
 * bill read-only in a new main tab. The loan form id is chosen by a helper from the current view.
 */
package kd.tmc.cfm.formplugin.loanbill;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.formplugin.common.CommonBillFormHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class LoanInstPlanList extends AbstractTmcBillBaseList {

    /**
     * The interest-plan filter is added on top of any filters already in the event, narrowing the
     * list.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        e.getQFilters().add(CfmBillCommonHelper.getIntPlanFilter());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate  formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only "check_loan" is handled; every other operation key falls through with no extra
        // action.
        switch(operateKey){
            case "check_loan"://查看哪笔借款
                BillShowParameter param = new BillShowParameter();
                Long selectedId = getSelectedId();
                // When nothing is selected, no form opens and the operation ends quietly.
                if (EmptyUtil.isNoEmpty(selectedId)){
                    param.setPkId(selectedId);
                    // The form id is looked up rather than fixed, so the loan bill opens in
                    // whichever loan form matches this plan list.
                    param.setFormId(CommonBillFormHelper.getLoanFormIdByInstPlan(getView()));
                    param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    param.setBillStatus(BillOperationStatus.VIEW);
                    param.setStatus(OperationStatus.VIEW);
                    getView().showForm(param);
                }
                break;
        }

    }
}
