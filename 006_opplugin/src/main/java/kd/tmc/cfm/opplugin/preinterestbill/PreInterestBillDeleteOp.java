/*
 * Hooks the delete operation into TmcOperationServicePlugIn by returning a delete service and a
 * delete validator from the two overridden factory methods.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreInterestBillDeleteService;
import kd.tmc.cfm.business.validate.preinterestbill.PreInstBillDeleteValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预提利息单删除
 */
public class PreInterestBillDeleteOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreInterestBillDeleteService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Each call constructs a new validator; nothing is cached between calls.
        return new PreInstBillDeleteValidator();
    }
}
