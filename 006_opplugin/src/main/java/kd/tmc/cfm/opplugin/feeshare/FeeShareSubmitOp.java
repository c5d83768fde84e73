/*
 * Adds only a validator to the fee share submit operation. It uses the same validator class as the
 * fee share save operation and leaves the base service default in place.
 */
package kd.tmc.cfm.opplugin.feeshare;

import kd.tmc.cfm.business.validate.feeshare.FeeShareSubmitValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 费用分摊单提交
 */
public class FeeShareSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new FeeShareSubmitValidator();
    }
}
