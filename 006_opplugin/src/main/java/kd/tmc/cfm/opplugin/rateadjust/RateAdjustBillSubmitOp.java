/*
 * Wires the rate adjustment bill submit operation: its service hook returns the same save service
 * class the save operation uses, and its validator array holds only the submit validator.
 */
package kd.tmc.cfm.opplugin.rateadjust;

import kd.tmc.cfm.business.opservice.rateadjust.RateAdjustBillSaveService;
import kd.tmc.cfm.business.validate.rateadjust.RateAdjustBillSubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款利率调整单提交
 */
public class RateAdjustBillSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new RateAdjustBillSaveService();
    }

    /**
     * Overrides the array form of the validator hook rather than the single-validator form the
     * audit operation uses.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{new RateAdjustBillSubmitValidator()};
    }
}
