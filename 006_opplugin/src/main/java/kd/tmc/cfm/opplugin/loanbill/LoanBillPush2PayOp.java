/*
 * Guards the push of a loan bill into a payment settlement request with two validators and no
 * service override. The second validator, DtxLockCheckValidator, is the same lock check used by
 * the receipt push and unaudit operations.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.validate.interestbill.DtxLockCheckValidator;
import kd.tmc.cfm.business.validate.loanbill.LoanPush2PayValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 *
 * @description 融资放款申请单-业务操作-下推融资付款结算申请单按钮操作实现类
 */
public class LoanBillPush2PayOp extends TmcOperationServicePlugIn{

    @Override
    public AbstractTmcBizOppValidator[]  getBizOppValidators(){
        return new AbstractTmcBizOppValidator[]{new LoanPush2PayValidator(), new DtxLockCheckValidator()};
    }
}
