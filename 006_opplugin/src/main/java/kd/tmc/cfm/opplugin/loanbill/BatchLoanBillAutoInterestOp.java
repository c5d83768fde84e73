/*
 * Binds batch automatic interest calculation for loan bills to a batch service. It is guarded by a
 * batch-specific interest validator and then by the finance-lease loan type validator.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.BatchLoanBillAutoInterestService;
import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.loanbill.BatchLoanAutoInterestValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 融资放款申请单批量自动计息 - 动态表单界面点击计息进行计息
 */
public class BatchLoanBillAutoInterestOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // A new service instance is returned on every call.
        return new BatchLoanBillAutoInterestService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // Only the first validator differs from LoanBillAutoInterestOp; the finance-lease loan
        // type check is shared.
        return new AbstractTmcBizOppValidator[]{new BatchLoanAutoInterestValidator(), new FinLeaseLoanTypeValidator()};
    }
}
