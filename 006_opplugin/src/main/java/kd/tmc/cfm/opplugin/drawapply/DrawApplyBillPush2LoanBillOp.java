/*
 * Configures the operation that pushes a draw application into a loan bill, using a matching
 * service and validator. Both come from the draw application packages and are created fresh on
 * each call.
 */
package kd.tmc.cfm.opplugin.drawapply;

import kd.tmc.cfm.business.opservice.drawapply.DrawApplyBillPush2LoanBillService;
import kd.tmc.cfm.business.validate.drawapply.DrawApplyBillPush2LoanBillValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 提款申请单推送借款单
 */
public class DrawApplyBillPush2LoanBillOp extends TmcOperationServicePlugIn {

    /**
     * Returns the push service; no instance is cached in a field.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new DrawApplyBillPush2LoanBillService();
    }

    /**
     * Supplies the push checks through the single-validator method.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new DrawApplyBillPush2LoanBillValidator();
    }
}
