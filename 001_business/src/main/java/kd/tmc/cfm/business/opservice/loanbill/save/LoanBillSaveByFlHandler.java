/*
 * Applies the inherited loan bill save steps unchanged, but only to lease receipt bills
 * (fl_receiptbill), judged by the first bill of the batch and without the init or ISC checks.
 */
package kd.tmc.cfm.business.opservice.loanbill.save;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;

public class LoanBillSaveByFlHandler extends LoanBillSaveHandler {

    @Override
    public void doBeforeProcess(DynamicObject[] bizBills, BusinessHandleParam param) {
        super.doBeforeProcess(bizBills, param);
    }

    @Override
    public boolean doFilter(DynamicObject[] bizBills, BusinessHandleParam param) {
        return super.isLeaseLoanBill(bizBills[0]);
    }
}
