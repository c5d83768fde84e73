/*
 * Wires the repayment bill save operation: a new save service plus three validators covering save
 * rules, the amount maximum and surety repayment.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.opservice.repaymentbill.RepaymentBillSaveService;
import kd.tmc.cfm.business.validate.bill.BizBillAmountMaxValidator;
import kd.tmc.cfm.business.validate.repaymentbill.RepaymentBillSaveValidator;
import kd.tmc.cfm.business.validate.repaymentbill.RepaymentBillSuretyRepayValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 保存操作插件
 */
public class RepaymentBillSaveOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepaymentBillSaveService();
    }

    /**
     * The same amount maximum and surety repayment validators are also listed by the submit
     * operation, so changing them affects both save and submit.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{new RepaymentBillSaveValidator(), new BizBillAmountMaxValidator(), new RepaymentBillSuretyRepayValidator()};
    }
}
