/*
 * Overrides just the service hook of the inherited plug-in, returning a new service instance each
 * time it is asked.
 */
package kd.tmc.cfm.opplugin.feeshare;

import kd.tmc.cfm.business.opservice.feeshare.FeeShareAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 融资费用分摊审核
 */
public class FeeShareAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new FeeShareAuditService();
    }
}
