/*
 * Wires the rate adjustment bill audit operation by overriding two base plugin hooks: one returns
 * a new audit service, the other the same validator class the submit operation uses.
 */
package kd.tmc.cfm.opplugin.rateadjust;

import kd.tmc.cfm.business.opservice.rateadjust.RateAdjustBillAuditService;
import kd.tmc.cfm.business.validate.rateadjust.RateAdjustBillSubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款利率调整单审核
 */
public class RateAdjustBillAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new RateAdjustBillAuditService();
    }

    /**
     * Audit reuses the submit validator, so the submit-time checks apply again at audit.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new RateAdjustBillSubmitValidator();
    }
}
