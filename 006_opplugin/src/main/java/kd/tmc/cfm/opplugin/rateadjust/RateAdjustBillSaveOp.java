/*
 * Wires the rate adjustment bill save operation, supplying a new save service and no validator.
 */
package kd.tmc.cfm.opplugin.rateadjust;

import kd.tmc.cfm.business.opservice.rateadjust.RateAdjustBillSaveService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款利率调整单保存
 */
public class RateAdjustBillSaveOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new RateAdjustBillSaveService();
    }

    /**
     * Returns null, so save supplies no validator through this hook.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }
}
