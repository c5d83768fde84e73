/*
 * Binds contract activation to its activation service and two validators: one specific to
 * activation and one loan-type check shared with the auto-close and end plug-ins.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.opservice.loancontractbill.LoanContractBillActiveService;
import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.loancontractbill.LoanContractBillActiveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款合同：激活
 */
public class LoanContractBillActiveOp  extends TmcOperationServicePlugIn {
    /**
     * Returns a newly constructed activation service on every call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanContractBillActiveService();
    }

    /**
     * Places the activation validator first in the array, followed by the shared loan-type
     * validator.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new LoanContractBillActiveValidator(),
                new FinLeaseLoanTypeValidator()
        };
    }
}
