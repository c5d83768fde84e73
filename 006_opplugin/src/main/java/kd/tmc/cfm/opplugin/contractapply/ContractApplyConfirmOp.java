/*
 * Configures the contract application confirm operation with its own confirm service and a general
 * confirm validator. The validator comes from the top-level validate package rather than a
 * contract-application one.
 */
package kd.tmc.cfm.opplugin.contractapply;

import kd.tmc.cfm.business.opservice.contractapply.ContractApplyConfirmService;
import kd.tmc.cfm.business.validate.ConfirmValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 融资合同申请单-确认
 */
public class ContractApplyConfirmOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new ContractApplyConfirmService();
    }

    /**
     * A new validator instance is returned on every call.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ConfirmValidator();
    }
}
