/*
 * Overrides only the validator hook, so this operation contributes checks but no business service;
 * a new validator is built on each call.
 */
package kd.tmc.cfm.opplugin.contractbill;

import kd.tmc.cfm.business.validate.contractbill.ContractBondSaveValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 债券合同保存
 */
public class ContractBondSaveOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ContractBondSaveValidator();
    }
}
