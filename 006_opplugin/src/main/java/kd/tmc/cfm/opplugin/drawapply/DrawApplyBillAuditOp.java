/*
 * Supplies only a service for the draw application after-audit step. It adds no checks of its own,
 * and the base plugin's validator default stays in place.
 */
package kd.tmc.cfm.opplugin.drawapply;

import kd.tmc.cfm.business.opservice.drawapply.DrawApplyBillAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description: 提款申请单审核后
 */
public class DrawApplyBillAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new DrawApplyBillAuditService();
    }

}
