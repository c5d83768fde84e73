/*
 * Configures the fee share recalculation operation with a matching validator and service. Both
 * come from the fee share packages and are created fresh per call.
 */
package kd.tmc.cfm.opplugin.feeshare;

import kd.tmc.cfm.business.opservice.feeshare.FeeShareCalculateService;
import kd.tmc.cfm.business.validate.feeshare.FeeShareCalculateValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 费用分摊单 重算
 */
public class FeeShareCalculateOp extends TmcOperationServicePlugIn {

    /**
     * Supplies the recalculation checks through the single-validator form.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new FeeShareCalculateValidator();
    }

    /**
     * Returns a new calculation service each time this method is called.
     */
    public ITmcBizOppService getBizOppService() {
        return new FeeShareCalculateService();
    }
}
