/*
 * Attaches one push validator to the push-down of a loan bill into a business deal bill. With no
 * service override, the class itself adds no processing.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.validate.bill.Push2BizDealValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 *
 * @description 融资放款申请单-业务操作-下推融资业务交易付息单操作实现类
 */
public class LoanBillPush2BizDealBillOp  extends TmcOperationServicePlugIn{

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator(){
        return new Push2BizDealValidator();
    }
}
