/*
 * Guards the manual push into a preinstruction notice with a push-specific validator and the
 * finance-lease loan type check. Unlike ExecutePush2PreInstOp, it supplies no service, so only
 * checks are added here.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.loanbill.LoanPush2PreInstValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description 融资放款申请单-业务操作-下推放款通知单按钮操作实现类
 */
public class LoanBillPush2PreInstOp  extends TmcOperationServicePlugIn{
      @Override
    public AbstractTmcBizOppValidator[]  getBizOppValidators(){
          return new AbstractTmcBizOppValidator[]{new LoanPush2PreInstValidator(), new FinLeaseLoanTypeValidator()};
    }
}
