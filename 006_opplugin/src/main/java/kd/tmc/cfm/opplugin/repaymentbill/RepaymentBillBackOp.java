/*
 * Wires the repayment write-back operation to a new RepaymentBillBackService; no validator hook is
 * overridden here.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.opservice.repaymentbill.RepaymentBillBackService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 还款回写操作插件
 */
public class RepaymentBillBackOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepaymentBillBackService();
    }
}
