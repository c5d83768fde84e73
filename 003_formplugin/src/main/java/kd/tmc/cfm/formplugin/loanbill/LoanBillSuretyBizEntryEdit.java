/*
 * Surety-entry form plugin for loan bills that shows the surety panel read-only on two
 * approval-type forms and hides it on all others. It also gives the base surety plugin the id of
 * the bill's linked loan contract as the surety source bill.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.surety.SuretyBizEntryPlugin;

public class LoanBillSuretyBizEntryEdit extends SuretyBizEntryPlugin {

    /**
     * Form ids checked against the opened form's id in afterBindData.
     */
    private static final List<String> APPROVAL_BILL_LIST = new ArrayList<>(2);

    static {
        APPROVAL_BILL_LIST.add("cfm_loanbill_b_l");
        APPROVAL_BILL_LIST.add("fl_receiptbill");

    }


    /**
     * Runs after data binding, so the visibility and lock settings here override any set by the
     * parent class.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 审批类单据：显示担保面板，担保分录及新增、删除行按钮不可编辑
        if (APPROVAL_BILL_LIST.contains(this.getView().getFormShowParameter().getFormId())) {
            this.getView().setVisible(true, "advconap_surety");
            this.getView().setEnable(false, "entry_surety",
                "bar_saddine", "bar_sdeleteline");
        }
        else {
            this.getView().setVisible(false, "advconap_surety");
        }
    }

    /**
     * Returns null when the bill has no linked loan contract.
     */
    @Override
    protected Long getSuretySrcbillid() {
        DynamicObject loanContractBill = this.getModel().getDataEntity().getDynamicObject("loancontractbill");
        if (EmptyUtil.isNoEmpty(loanContractBill)) {
            return loanContractBill.getLong("id");
        }
        return null;
    }

}
