/*
 * Wires the loan plan audit operation into the shared operation plug-in base by overriding two
 * factory methods: one returns the audit business service and the other returns the audit
 * validators.
 */
package kd.tmc.cfm.opplugin.loanbillapply;

import kd.tmc.cfm.business.opservice.loanbillapply.LoanBillApplyAuditService;
import kd.tmc.cfm.business.validate.loanbillapply.LoanBillApplyAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 借款计划：审核
 */
public class LoanBillApplyAuditOp  extends TmcOperationServicePlugIn {

    /**
     * Builds a new audit service object on every call, so this plug-in holds no service state
     * between calls.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanBillApplyAuditService();
    }

    /**
     * Returns a one-element array whose only entry is the audit validator.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new LoanBillApplyAuditValidator()
        };
    }
}
