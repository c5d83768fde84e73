/*
 * Wires a business service and a validator into the inherited operation plug-in through its two
 * factory hooks.
 */
package kd.tmc.cfm.opplugin.apply;

import kd.tmc.cfm.business.opservice.apply.LoanApplyUnAuditService;
import kd.tmc.cfm.business.validate.apply.LoanApplyUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款申请单反审核
 */
public class LoanApplyUnAuditOp extends TmcOperationServicePlugIn {

    /**
     * A new service object is returned on every call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanApplyUnAuditService();
    }

    /**
     * Likewise a new validator each call.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanApplyUnAuditValidator();
    }
}
