/*
 * Supplies the push-to-business-deal operation for repayment bills with only a
 * Push2BizDealValidator through the single-validator hook; no service hook is overridden.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.validate.bill.Push2BizDealValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 传业务交易操作插件-贷款还款单
 */
public class RepaymentPush2BizDealBillOp extends TmcOperationServicePlugIn {
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new Push2BizDealValidator();
    }
}
