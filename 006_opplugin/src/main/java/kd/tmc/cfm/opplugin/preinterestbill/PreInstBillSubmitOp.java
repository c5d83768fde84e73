/*
 * Overrides only the validator hook, giving the inherited plug-in a new validator on each call and
 * no business service of its own.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.validate.preinterestbill.PreInstBillSubmitValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预提利息单提交
 */
public class PreInstBillSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new PreInstBillSubmitValidator();
    }
}
