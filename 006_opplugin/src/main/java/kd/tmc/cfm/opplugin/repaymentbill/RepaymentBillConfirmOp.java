/*
 * Provides only the business service for the repayment confirm operation; the validator factory is
 * left as TmcOperationServicePlugIn defines it.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.opservice.repaymentbill.RepaymentBillConfirmService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 还款单确认
 */
public class RepaymentBillConfirmOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepaymentBillConfirmService();
    }
}
