/*
 * Reuses the batch save validator for batch submit and adds its own submit service, so submitted
 * batches go through the same validator class as saved ones.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreIntBillBathSubmitService;
import kd.tmc.cfm.business.validate.interestbill.LoanPreIntBillBatchSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预计利息账单批量：提交
 */
public class PreIntBillBathSubmitOp  extends TmcOperationServicePlugIn {
    /**
     * Returns a one-element array that holds the batch save validator rather than a
     * submit-specific one.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new LoanPreIntBillBatchSaveValidator()
        };
    }

    /**
     * Returns a new batch submit service per call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreIntBillBathSubmitService();
    }
}
