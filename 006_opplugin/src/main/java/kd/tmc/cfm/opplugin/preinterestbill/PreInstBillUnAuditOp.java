/*
 * Pairs the interest bill un-audit service with its un-audit validator through the base plug-in's
 * two hooks.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreInterestBillUnAuditService;
import kd.tmc.cfm.business.validate.preinterestbill.PreInstBillUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class PreInstBillUnAuditOp  extends TmcOperationServicePlugIn {

    /**
     * Returns a new un-audit service on each call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreInterestBillUnAuditService();
    }

    /**
     * Uses the singular validator hook and returns one newly built un-audit validator.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new PreInstBillUnAuditValidator();
    }

}
