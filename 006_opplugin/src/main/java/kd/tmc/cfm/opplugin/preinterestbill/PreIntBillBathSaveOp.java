/*
 * Contributes only a validator to the batch save operation: LoanPreIntBillBatchSaveValidator,
 * which the batch submit plug-in also lists.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.validate.interestbill.LoanPreIntBillBatchSaveValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预计利息账单批量：保存
 */
public class PreIntBillBathSaveOp  extends TmcOperationServicePlugIn {

    /**
     * Returns one new validator per call through the singular hook.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanPreIntBillBatchSaveValidator();
    }

}
