/*
 * Adds only a loan type validator to a financial lease operation. No service method is overridden,
 * so the operation contributes checks but no processing of its own.
 */
package kd.tmc.cfm.opplugin.finlease;

import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description: 融资租赁-借款类型校验
 */
public class FinLeaseLoanTypeOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new FinLeaseLoanTypeValidator();
    }
}
