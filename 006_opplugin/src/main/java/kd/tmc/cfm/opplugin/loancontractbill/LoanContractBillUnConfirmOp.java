/*
 * Overrides only the validator hook of the inherited plug-in, so this operation supplies checks
 * from a new validator per call and no business service.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.validate.loancontractbill.LoanContractBillUnConfirmValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 借款合同取消确认
 */
public class LoanContractBillUnConfirmOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanContractBillUnConfirmValidator();
    }
}
