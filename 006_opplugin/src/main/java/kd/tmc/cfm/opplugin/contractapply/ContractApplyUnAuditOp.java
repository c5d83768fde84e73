/*
 * Binds a business service and a validator to the inherited operation plug-in through its two
 * factory hooks.
 */
package kd.tmc.cfm.opplugin.contractapply;

import kd.tmc.cfm.business.opservice.contractapply.ContractApplyUnAuditService;
import kd.tmc.cfm.business.validate.contractapply.ContractApplyUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 合同申请反审核
 */
public class ContractApplyUnAuditOp extends TmcOperationServicePlugIn {

    /**
     * A new service is created on every call, so runs share no service state.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ContractApplyUnAuditService();
    }

    /**
     * Each call likewise returns a new validator.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ContractApplyUnAuditValidator();
    }
}
