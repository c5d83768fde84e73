/*
 * Shows the advconap_surety control only when the displayed form's id is one of the two contract
 * form ids in APPROVAL_BILL_LIST, and hides it on every other form, re-evaluated each time data is
 * bound.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.tmc.fbp.formplugin.common.surety.SuretyBizEntryPlugin;

public class ContractSuretyBizEntryEdit  extends SuretyBizEntryPlugin {

    private final static List<String> APPROVAL_BILL_LIST = new ArrayList<>(2);

    static {
        APPROVAL_BILL_LIST.add("cfm_loancontract_bl_l");
        APPROVAL_BILL_LIST.add("fl_leasecontractbill");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if(APPROVAL_BILL_LIST.contains(this.getView().getFormShowParameter().getFormId())){
            getView().setVisible(true,"advconap_surety");
        } else {
            getView().setVisible(false,"advconap_surety");
        }
    }
}
