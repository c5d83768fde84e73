/*
 * Wires the repayment bill submit operation: a new submit service plus four validators, which
 * repeat the save operation's amount maximum and surety repayment checks and add a submit-specific
 * validator and RepaymentBillSlValidator.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.opservice.repaymentbill.RepaymentBillSubmitService;
import kd.tmc.cfm.business.validate.bill.BizBillAmountMaxValidator;
import kd.tmc.cfm.business.validate.repaymentbill.RepaymentBillSlValidator;
import kd.tmc.cfm.business.validate.repaymentbill.RepaymentBillSubmitValidator;
import kd.tmc.cfm.business.validate.repaymentbill.RepaymentBillSuretyRepayValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 提交操作插件
 */
public class RepaymentBillSubmitOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepaymentBillSubmitService();
    }

    /**
     * Validators are listed as submit rules, amount maximum, surety repayment, then
     * RepaymentBillSlValidator.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{new RepaymentBillSubmitValidator(), new BizBillAmountMaxValidator(), new RepaymentBillSuretyRepayValidator(), new RepaymentBillSlValidator()};
    }
}
