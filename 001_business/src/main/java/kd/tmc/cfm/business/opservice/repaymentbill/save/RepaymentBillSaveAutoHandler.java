package kd.tmc.cfm.business.opservice.repaymentbill.save;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.business.opservice.common.chain.AbstractBusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;

/**
 * Save handler that runs only when the operation variable "auto" is the string "true"; it then
 * marks every bill in the batch with the auto flag.
 */
public class RepaymentBillSaveAutoHandler extends AbstractBusinessBatchHandler {
    @Override
    public void doProcess(DynamicObject[] dataEntities, BusinessHandleParam param) {
        for (DynamicObject repayment : dataEntities) {
            repayment.set("auto", true);
        }
    }

    @Override
    public boolean doFilter(DynamicObject[] dynamicObjects, BusinessHandleParam param) {
        return ((RepaymentBillSaveParam)param.getInParam()).isAuto();
    }
}
