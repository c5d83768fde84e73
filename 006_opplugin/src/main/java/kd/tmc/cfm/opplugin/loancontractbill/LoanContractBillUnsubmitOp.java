/*
 * Supplies both a business service and a validator to the inherited operation plug-in by
 * overriding its two factory hooks.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.opservice.loancontractbill.LoanContractBillUnsubmitService;
import kd.tmc.cfm.business.validate.loancontractbill.LoanContractBillUnsubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 借款合同撤销
 */
public class LoanContractBillUnsubmitOp extends TmcOperationServicePlugIn {

    /**
     * Returns a freshly built service each call rather than a shared one.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanContractBillUnsubmitService();
    }

    /**
     * Returns a freshly built validator each call.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanContractBillUnsubmitValidator();
    }
}
