/*
 * Provides only the confirm service for the estimated-interest bill, and overrides no validator
 * hook.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreInstConfirmService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description 预计利息账单：确认
 */
public class PreInstConfirmOp extends TmcOperationServicePlugIn {

    /**
     * Returns a new confirm service per call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreInstConfirmService();
    }

}
