/*
 * Gives the inherited plug-in a business service and nothing else; a separate instance is created
 * for each call.
 */
package kd.tmc.cfm.opplugin.contractapply;

import kd.tmc.cfm.business.opservice.contractapply.ContractApplyDeleteService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 合同申请删除
 */
public class ContractApplyDeleteOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new ContractApplyDeleteService();
    }
}
