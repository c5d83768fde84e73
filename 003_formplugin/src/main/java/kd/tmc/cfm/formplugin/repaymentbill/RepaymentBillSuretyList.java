/*
 * Surety list plugin for repayment bills. It turns on surety-release viewing, maps the selected
 * repayment bills to their loan contracts, and shows the viewsurety button on the form ids held in
 * APPROVAL_BILL_LIST.
 */
package kd.tmc.cfm.formplugin.repaymentbill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.formplugin.common.surety.SuretyBizListPlugin;

/**
 * 还款保证金列表插件
 */
public class RepaymentBillSuretyList extends SuretyBizListPlugin {

    /**
     * Form ids on which the viewsurety button is made visible after binding.
     */
    private static final List<String> APPROVAL_BILL_LIST;
    private static final String REPAYMENT_PROP = "entry_surety.suretyrepayamt,issuretyrepay,amount,billno";

    static {
        APPROVAL_BILL_LIST = new ArrayList<>(2);
        APPROVAL_BILL_LIST.add("cfm_loancontract_bl_l");
        APPROVAL_BILL_LIST.add("fl_receiptbill");
    }

    @Override
    protected boolean isViewSuretyRelease() {
        return true;
    }

    /**
     * Queries cfm_repaymentbill by the selected ids and returns each row's loancontractbill id,
     * keeping duplicates when several bills share a contract.
     */
    protected List<Long> getDebitIds() {
        DynamicObjectCollection loanContracts = QueryServiceHelper.query("cfm_repaymentbill", "loancontractbill",
                new QFilter[]{new QFilter("id", "in", getSelectedIdList())});
        return loanContracts.stream().map(d -> d.getLong("loancontractbill")).collect(Collectors.toList());
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The button is only switched on here; for other form ids its visibility is left as it
        // was.
        if(RepaymentBillSuretyList.APPROVAL_BILL_LIST.contains(this.getBillFormId())){
            this.getView().setVisible(true, new String[] { "viewsurety" });
        }
    }

}
