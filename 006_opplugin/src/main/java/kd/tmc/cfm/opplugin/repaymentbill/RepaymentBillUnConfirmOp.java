/*
 * Connects the cancel-confirm operation on repayment bills to its service and validator through
 * the two overridden factory methods.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.opservice.repaymentbill.RepaymentBillUnConfirmService;
import kd.tmc.cfm.business.validate.repaymentbill.RepaymentBillUnConfirmValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 还款单取消确认
 */
public class RepaymentBillUnConfirmOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call builds a new service; the plugin holds no state.
        return new RepaymentBillUnConfirmService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new RepaymentBillUnConfirmValidator();
    }
}
