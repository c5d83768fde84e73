/*
 * Adds only a validator to the draw application submit operation. No service method is overridden,
 * so the base plugin's default service stays in effect.
 */
package kd.tmc.cfm.opplugin.drawapply;

import kd.tmc.cfm.business.validate.drawapply.DrawApplyBillSubmitValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 提款申请单提交
 */
public class DrawApplyBillSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new DrawApplyBillSubmitValidator();
    }
}
