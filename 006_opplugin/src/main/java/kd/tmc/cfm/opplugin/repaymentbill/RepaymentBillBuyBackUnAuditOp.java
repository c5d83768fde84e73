/*
 * Wires the buy-back confirm unaudit operation to a new RepaymentBillBuyBackUnAuditService; no
 * validator hook is overridden.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.opservice.repaymentbill.RepaymentBillBuyBackUnAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 返售确认反审核操作插件
 */
public class RepaymentBillBuyBackUnAuditOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepaymentBillBuyBackUnAuditService();
    }
}
