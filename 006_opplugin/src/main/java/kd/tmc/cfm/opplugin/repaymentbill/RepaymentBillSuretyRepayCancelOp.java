/*
 * Wires the surety repayment cancel operation to a new RepaymentBillSuretyRepayCancelService;
 * unlike the surety repay operation it supplies no validator of its own.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.opservice.repaymentbill.RepaymentBillSuretyRepayCancelService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 保证金代付撤销操作插件
 */
public class RepaymentBillSuretyRepayCancelOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepaymentBillSuretyRepayCancelService();
    }
}
