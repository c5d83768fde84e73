/*
 * Guards the push of a loan bill into a receipt bill with four validators and no service override.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.validate.bill.Push2RecBillValidator;
import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.interestbill.DtxLockCheckValidator;
import kd.tmc.cfm.business.validate.loanbill.LoanPush2RecValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 *
 * @description 融资放款申请单-业务操作-下推融资收款单按钮操作实现类
 */
public class LoanBillPush2RecOp extends TmcOperationServicePlugIn{

    @Override
    public AbstractTmcBizOppValidator[]  getBizOppValidators(){
        // This is the longest validator list in the package. It combines the loan-specific push
        // check, a generic receipt push check, the finance-lease loan type check, and the lock
        // check shared with the payment push and unaudit operations.
        return new AbstractTmcBizOppValidator[]{new LoanPush2RecValidator(),new Push2RecBillValidator(), new FinLeaseLoanTypeValidator(), new DtxLockCheckValidator()};
    }
}
