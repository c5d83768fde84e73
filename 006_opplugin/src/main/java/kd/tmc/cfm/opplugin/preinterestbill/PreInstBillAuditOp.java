/*
 * Returns the estimated-interest audit service as this class's only override; the validator hooks
 * are not overridden here.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreInterestBillAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预计利息账单：审核
 */
public class PreInstBillAuditOp  extends TmcOperationServicePlugIn {

    /**
     * Creates a new audit service on every call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreInterestBillAuditService();
    }
}
