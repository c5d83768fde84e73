/*
 * Overrides only the service hook of the inherited operation plug-in, returning a new service
 * object every time it is called.
 */
package kd.tmc.cfm.opplugin.contractapply;

import kd.tmc.cfm.business.opservice.contractapply.ContractApplyAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 合同申请审核
 */
public class ContractApplyAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new ContractApplyAuditService();
    }
}
