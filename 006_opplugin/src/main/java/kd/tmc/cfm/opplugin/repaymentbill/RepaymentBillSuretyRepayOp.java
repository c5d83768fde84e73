/*
 * Wires the surety repayment operation: a new surety repay service and, through the
 * single-validator hook, the same RepaymentBillSuretyRepayValidator that save and submit list
 * among their validators.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.opservice.repaymentbill.RepaymentBillSuretyRepayService;
import kd.tmc.cfm.business.validate.repaymentbill.RepaymentBillSuretyRepayValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 保证金代付操作插件
 */
public class RepaymentBillSuretyRepayOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepaymentBillSuretyRepayService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new RepaymentBillSuretyRepayValidator();
    }
}
