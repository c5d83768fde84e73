/*
 * Overrides only the validator hook of the inherited operation plug-in, so this operation adds
 * checks but no service of its own.
 */
package kd.tmc.cfm.opplugin.apply;

import kd.tmc.cfm.business.validate.apply.LoanApplySelectSchemeValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款申请单选择方案
 */
public class LoanApplySelectSchemeOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanApplySelectSchemeValidator();
    }
}
