/*
 * Configures the fee share un-audit operation with a matching service and validator. Both come
 * from the fee share packages and are created fresh per call.
 */
package kd.tmc.cfm.opplugin.feeshare;

import kd.tmc.cfm.business.opservice.feeshare.FeeShareUnAuditService;
import kd.tmc.cfm.business.validate.feeshare.FeeShareUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 费用分摊单弃审
 */
public class FeeShareUnAuditOp extends TmcOperationServicePlugIn {

    /**
     * Returns a new un-audit service instance on each call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new FeeShareUnAuditService();
    }

    /**
     * Supplies the un-audit checks through the single-validator form.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new FeeShareUnAuditValidator();
    }
}
