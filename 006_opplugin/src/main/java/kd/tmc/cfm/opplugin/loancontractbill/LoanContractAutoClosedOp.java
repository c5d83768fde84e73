/*
 * Hooks the automatic close of a loan contract to its close service and two validators: a
 * close-specific check and a loan-type check that the activate and end plug-ins also list.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.opservice.loancontractbill.LoanContractAutoClosedService;
import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.loancontractbill.LoanContractAutoClosedValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款合同：自动关闭
 */
public class LoanContractAutoClosedOp  extends TmcOperationServicePlugIn {

    /**
     * Creates a new auto-close service instance per call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanContractAutoClosedService();
    }

    /**
     * Lists the close validator before the shared loan-type validator, and both are new objects on
     * each call.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new LoanContractAutoClosedValidator(),
                new FinLeaseLoanTypeValidator()
        };
    }
}
