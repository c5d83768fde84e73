/*
 * Runs only for saves flagged as coming from ISC, and it changes nothing while the bills are
 * processed. Before commit, it releases guarantee usage for the batch and then starts a repayment
 * write-back on the loan bill of every loan entry of every bill.
 */
package kd.tmc.cfm.business.opservice.repaymentbill.save;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.fbp.business.opservice.common.chain.AbstractBusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;

public class RepaymentBillSaveFromIscHandler extends AbstractBusinessBatchHandler {
    /**
     * Nothing on the bills in memory needs changing for this path.
     */
    @Override
    public void doProcess(DynamicObject[] dataEntities, BusinessHandleParam param) {
    }

    @Override
    public void doBeforeCommit(DynamicObject[] dataEntities, BusinessHandleParam param) {
        handleOpFromIsc(dataEntities);
    }

    private void handleOpFromIsc(DynamicObject[] dataEntities) {
        // 解除对应保函的累计使用金额
        RepaymentbillHelper.returnGuaranteeUse(dataEntities);
        for(DynamicObject bill:dataEntities){
            for(DynamicObject entry:bill.getDynamicObjectCollection("loans")){
                DynamicObject loanBill = entry.getDynamicObject("e_loanbill");
                // Each entry must reference a loan bill; a null e_loanbill throws here.
                long loadId = loanBill.getLong("id");
                LoanWriteBackHelper.writeBack(loadId, LoanWBTypeEnum.REPAYMENT, false, true, false);
            }
        }
    }

    @Override
    public boolean doFilter(DynamicObject[] dynamicObjects, BusinessHandleParam param) {
        return ((RepaymentBillSaveParam)param.getInParam()).isFromIsc();
    }
}
