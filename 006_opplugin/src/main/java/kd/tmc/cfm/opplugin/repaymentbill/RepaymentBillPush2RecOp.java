/*
 * Supplies the generate-receipt operation with two validators and no service: the repayment
 * push-to-receipt check followed by the shared Push2RecBillValidator.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.validate.bill.Push2RecBillValidator;
import kd.tmc.cfm.business.validate.repaymentbill.RepaymentBillPush2RecValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 生成收款操作插件
 */
public class RepaymentBillPush2RecOp extends TmcOperationServicePlugIn {
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{new RepaymentBillPush2RecValidator(), new Push2RecBillValidator()};
    }
}
