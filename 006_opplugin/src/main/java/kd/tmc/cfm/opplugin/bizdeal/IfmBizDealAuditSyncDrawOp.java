/*
 * Supplies only a service for the business deal post-audit sync step. No validator method is
 * overridden, so the base plugin's default stays in effect.
 */
package kd.tmc.cfm.opplugin.bizdeal;

import kd.tmc.cfm.business.opservice.bizdeal.IfmBizDealAuditSyncDrawService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 业务交易单审核后同步操作
 */
public class IfmBizDealAuditSyncDrawOp extends TmcOperationServicePlugIn {

    public ITmcBizOppService getBizOppService() {
        return new IfmBizDealAuditSyncDrawService();
    }
}
