/*
 * Binds contract termination to its end service and two validators: the end-specific check and the
 * loan-type validator also listed by the activate and auto-close plug-ins.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.opservice.loancontractbill.LoanContractBillEndService;
import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.loancontractbill.LoanContractBillEndValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款合同：终止
 */
public class LoanContractBillEndOp  extends TmcOperationServicePlugIn {
    /**
     * Returns a new end service instance each time it is called.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanContractBillEndService();
    }

    /**
     * Orders the array with the end validator first, then the shared loan-type validator.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new LoanContractBillEndValidator(),
                new FinLeaseLoanTypeValidator()
        };
    }
}
