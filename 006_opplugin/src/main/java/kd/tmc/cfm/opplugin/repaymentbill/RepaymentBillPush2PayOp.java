/*
 * Supplies the generate-payment operation with three validators and no service: the push-to-pay
 * check, the DtxLock check and the finance lease loan type check.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.interestbill.DtxLockCheckValidator;
import kd.tmc.cfm.business.validate.repaymentbill.RepaymentBillPush2PayValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 生成付款操作插件
 */
public class RepaymentBillPush2PayOp extends TmcOperationServicePlugIn {
    /**
     * A new array of fresh validator instances is built on each call, listed in the order
     * push-to-pay, lock check, loan type.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new RepaymentBillPush2PayValidator(),
                new DtxLockCheckValidator(),
                new FinLeaseLoanTypeValidator()
        };
    }
}
