/*
 * Supplies PreIntBillBathUnAuditService as the service for this operation and overrides no
 * validator hook.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreIntBillBathUnAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class PreIntBillBathUnSubmitOp  extends TmcOperationServicePlugIn {
    /**
     * Creates a new service instance on each call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreIntBillBathUnAuditService();
    }
}
