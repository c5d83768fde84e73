/*
 * The validator hook is the only override; it returns a new validator per call and leaves the
 * service hook as inherited.
 */
package kd.tmc.cfm.opplugin.contractbill;

import kd.tmc.cfm.business.validate.contractbill.ContractBondUnauditValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 债券合同反审核
 */
public class ContractBondUnauditOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ContractBondUnauditValidator();
    }
}
