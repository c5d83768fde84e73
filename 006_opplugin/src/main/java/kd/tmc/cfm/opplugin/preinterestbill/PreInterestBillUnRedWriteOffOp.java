/*
 * Hooks the undo of a red write-off into TmcOperationServicePlugIn, returning the matching service
 * and validator from its two factory overrides.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreInterestBillUnRedWriteOffService;
import kd.tmc.cfm.business.validate.preinterestbill.PreInstBillUnRedWriteOffValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预提利息单取消红冲
 */
public class PreInterestBillUnRedWriteOffOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreInterestBillUnRedWriteOffService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Built anew on each call, like the service above; the plugin keeps no fields.
        return new PreInstBillUnRedWriteOffValidator();
    }
}
