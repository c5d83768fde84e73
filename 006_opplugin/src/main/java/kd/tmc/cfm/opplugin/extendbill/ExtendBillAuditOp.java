/*
 * Overrides only the service hook of the inherited plug-in and returns a new service each call;
 * validation stays as inherited.
 */
package kd.tmc.cfm.opplugin.extendbill;

import kd.tmc.cfm.business.opservice.extendbill.ExtendBillAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 合同展期审核
 */
public class ExtendBillAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new ExtendBillAuditService();
    }
}
