/*
 * Binds the rate adjustment unaudit operation to its service and validator through the two factory
 * overrides of TmcOperationServicePlugIn.
 */
package kd.tmc.cfm.opplugin.rateadjust;

import kd.tmc.cfm.business.opservice.rateadjust.RateAdjustBillUnAuditService;
import kd.tmc.cfm.business.validate.rateadjust.RateAdjustBillUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 利率调整单反审核
 */
public class RateAdjustBillUnAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call yields a new service instance; nothing is kept between calls.
        return new RateAdjustBillUnAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new RateAdjustBillUnAuditValidator();
    }
}
