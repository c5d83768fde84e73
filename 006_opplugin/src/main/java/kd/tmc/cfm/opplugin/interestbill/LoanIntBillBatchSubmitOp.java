/*
 * Backs batch interest bill submit with LoanIntBillBatchSubmitService. It reuses the batch save
 * validator and adds the batch Sl submit check.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.LoanIntBillBatchSubmitService;
import kd.tmc.cfm.business.validate.interestbill.LoanIntBillBatchSaveValidator;
import kd.tmc.cfm.business.validate.interestbill.LoanIntBillBatchSlSubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 提交批量结息单
 *
 */
public class LoanIntBillBatchSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // The save validator is included so that data that would fail save also fails submit.
        return new AbstractTmcBizOppValidator[] { new LoanIntBillBatchSaveValidator(), new LoanIntBillBatchSlSubmitValidator()};
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanIntBillBatchSubmitService();
    }

}
