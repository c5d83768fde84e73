/*
 * Supplies a single business service, newly created on every call, and leaves the validator hook
 * as inherited.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreIntBillBathAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 批量预提单审核
 */
public class PreIntBillBathAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreIntBillBathAuditService();
    }
}
