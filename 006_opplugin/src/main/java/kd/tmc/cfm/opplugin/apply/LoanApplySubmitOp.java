/*
 * Configures the loan application submit operation with one service and two validators. One
 * validator is specific to the loan application; the other comes from the shared guarantee-use
 * package.
 */
package kd.tmc.cfm.opplugin.apply;

import kd.tmc.cfm.business.opservice.apply.LoanApplySubmitService;
import kd.tmc.cfm.business.validate.apply.LoanApplySubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.business.validate.guaranteeuse.GuaranteeUseSaveOrSubmitValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款申请单提交
 */
public class LoanApplySubmitOp extends TmcOperationServicePlugIn {

    /**
     * A fresh service is built on each call, so nothing is shared between operation runs.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanApplySubmitService();
    }

    /**
     * Uses the array form, not the single-validator method, so both checks can be supplied. The
     * loan application check comes first in the array.
     */
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{new LoanApplySubmitValidator(), new GuaranteeUseSaveOrSubmitValidator()};
    }
}
