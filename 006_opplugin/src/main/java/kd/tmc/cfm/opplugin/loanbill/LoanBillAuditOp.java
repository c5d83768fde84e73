/*
 * Wires a business service and a validator into the inherited plug-in, one per overridden factory
 * hook.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillAuditService;
import kd.tmc.cfm.business.validate.loanbill.LoanBillAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 提款单审核
 */
public class LoanBillAuditOp extends TmcOperationServicePlugIn {

    /**
     * Returns a new service per call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanBillAuditService();
    }

    /**
     * Returns a new validator per call.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanBillAuditValidator();
    }
}
