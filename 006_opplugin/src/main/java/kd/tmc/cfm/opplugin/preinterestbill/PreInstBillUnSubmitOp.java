/*
 * Adds checks through a validator only, created fresh per call; the service hook of the inherited
 * plug-in stays unchanged.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.validate.preinterestbill.PreInstBillUnSubmitValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预提利息单撤销
 */
public class PreInstBillUnSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new PreInstBillUnSubmitValidator();
    }
}
