/*
 * The validator hook is the only override; it builds a new validator per call, and the service
 * hook keeps its inherited behaviour.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.validate.loancontractbill.LoanContractRateAdjustOpValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 借款合同利率调整
 */
public class LoanContractRateAdjustOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanContractRateAdjustOpValidator();
    }
}
