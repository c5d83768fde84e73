/*
 * Only the service hook is overridden here; the validator hook stays inherited and each call
 * yields a new service.
 */
package kd.tmc.cfm.opplugin.contractapply;

import kd.tmc.cfm.business.opservice.contractapply.ContractApplySaveOrSubmitService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 合同申请保存、提交
 */
public class ContractApplySaveOrSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new ContractApplySaveOrSubmitService();
    }
}
