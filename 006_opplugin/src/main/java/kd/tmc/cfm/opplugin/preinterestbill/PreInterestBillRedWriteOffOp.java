/*
 * Connects the red write-off operation to its business service and validator through the two
 * overridden factory methods of TmcOperationServicePlugIn.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreInterestBillRedWriteOffService;
import kd.tmc.cfm.business.validate.preinterestbill.PreInstBillRedWriteOffValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预提利息单红冲
 */
public class PreInterestBillRedWriteOffOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // A new service object is returned per call; this plugin stores neither object.
        return new PreInterestBillRedWriteOffService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new PreInstBillRedWriteOffValidator();
    }
}
