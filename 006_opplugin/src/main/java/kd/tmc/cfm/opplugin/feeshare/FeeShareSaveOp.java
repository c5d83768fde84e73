/*
 * Adds only a validator to the fee share save operation. It reuses the same validator class as the
 * fee share submit operation, and no service method is overridden.
 */
package kd.tmc.cfm.opplugin.feeshare;

import kd.tmc.cfm.business.validate.feeshare.FeeShareSubmitValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 费用分摊单保存
 */
public class FeeShareSaveOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new FeeShareSubmitValidator();
    }
}
