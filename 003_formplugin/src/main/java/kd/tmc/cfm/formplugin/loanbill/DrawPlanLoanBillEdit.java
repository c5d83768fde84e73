/*
 * After binding, the currency field is locked when the bill's source contract has at least one
 * drawdown plan row. The contract is cfm_loancontractbill, loaded by sourcebillid with only
 * drawdownplan_entry.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class DrawPlanLoanBillEdit extends AbstractBasePlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setEnableByDrawPlan();
    }

    /**
     * 来源合同有提款计划时锁定币别
     */
    private void setEnableByDrawPlan(){
        // A bill without a source id keeps its currency editable.
        if(EmptyUtil.isEmpty(this.getModel().getValue("sourcebillid"))){
            return;
        }
        Long sourceBillId = (Long)this.getModel().getValue("sourcebillid");
        DynamicObject contractBill = BusinessDataServiceHelper.loadSingle(sourceBillId,"cfm_loancontractbill","drawdownplan_entry");
        DynamicObjectCollection drawPlanEntrys = contractBill.getDynamicObjectCollection("drawdownplan_entry");
        if(drawPlanEntrys.size() > 0){
            this.getView().setEnable(Boolean.FALSE,"currency");
        }
    }
}
