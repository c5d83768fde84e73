/*
 * Overrides only the validator hook of the inherited plug-in, building a new validator each call
 * and adding no business service.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.validate.interestbill.InterestCalValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 利息试算
 */
public class InterestCalOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new InterestCalValidator();
    }
}
