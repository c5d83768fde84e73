/*
 * Wires the buy-back audit operation to a new RepaymentBillBuyBackAuditService and overrides no
 * validator hook, so only the service is supplied.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.opservice.repaymentbill.RepaymentBillBuyBackAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 买入返售审核操作插件
 */
public class RepaymentBillBuyBackAuditOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepaymentBillBuyBackAuditService();
    }
}
