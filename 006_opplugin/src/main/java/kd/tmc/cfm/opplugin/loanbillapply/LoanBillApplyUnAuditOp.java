/*
 * Pairs the loan plan un-audit service with its matching validator, following the same shape as
 * the audit plug-in but using the reverse operation's classes.
 */
package kd.tmc.cfm.opplugin.loanbillapply;

import kd.tmc.cfm.business.opservice.loanbillapply.LoanBillApplyUnAuditService;
import kd.tmc.cfm.business.validate.loanbillapply.LoanBillApplyUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 借款计划：反审核
 */
public class LoanBillApplyUnAuditOp  extends TmcOperationServicePlugIn {

    /**
     * Builds a new un-audit service object on every call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanBillApplyUnAuditService();
    }

    /**
     * Returns a single-element array containing only the un-audit validator.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new LoanBillApplyUnAuditValidator()
        };
    }
}
