/*
 * Backs interest bill save with InterestBillSaveService and a single save validator.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.InterestBillSaveService;
import kd.tmc.cfm.business.validate.interestbill.InterestBillSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 利息结息单-保存
 */
public class InterestBillSaveOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new InterestBillSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // The one-element array keeps the array hook, so a second check can be appended here
        // without switching hooks.
        return new AbstractTmcBizOppValidator[] { new InterestBillSaveValidator() };
    }
}
