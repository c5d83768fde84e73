/*
 * Writes interest data back to each bill's source loan bill when the save comes with op_from_isc
 * set to "Y". The work runs in doBeforeCommit, just before the save commits, while doProcess does
 * nothing.
 */
package kd.tmc.cfm.business.opservice.interestbill.save;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.common.chain.AbstractBusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;

public class InterestBillSaveFromIscHandler extends AbstractBusinessBatchHandler {

    @Override
    public void doProcess(DynamicObject[] bizBills, BusinessHandleParam param) {
    }

    @Override
    public void doBeforeCommit(DynamicObject[] bizBills, BusinessHandleParam param) {
        handleOpFromIsc(bizBills);
    }

    private void handleOpFromIsc(DynamicObject[] dataEntities) {
        for (DynamicObject intBill : dataEntities) {
            // The write-back runs once per bill, so several bills with the same sourcebillid write
            // back to that loan repeatedly.
            LoanWriteBackHelper.writeBack(intBill.getLong("sourcebillid"), LoanWBTypeEnum.INTEREST, false, true, false);
        }
    }

    @Override
    public boolean doFilter(DynamicObject[] dynamicObjects, BusinessHandleParam param) {
        return ((InterestBillSaveParam) param.getInParam()).isFromIsc();
    }
}
