/*
 * Provides both a business service and a validator to the inherited operation plug-in through its
 * overridden factory hooks.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.InterestBillUnWriteOffService;
import kd.tmc.cfm.business.validate.interestbill.InterestBillUnWriteOffValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 利息单取消核销
 */
public class InterestBillUnWriteOffOp extends TmcOperationServicePlugIn {

    /**
     * Every call returns a newly constructed service, so no instance is shared.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new InterestBillUnWriteOffService();
    }

    /**
     * The validator is newly constructed on every call too.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new InterestBillUnWriteOffValidator();
    }
}
