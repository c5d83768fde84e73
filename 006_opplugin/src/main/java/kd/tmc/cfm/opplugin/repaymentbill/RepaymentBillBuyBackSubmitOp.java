/*
 * Wires the buy-back confirm operation by overriding two base plugin hooks: the single-validator
 * hook returns the buy-back submit validator, and the service hook returns a new submit service.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.opservice.repaymentbill.RepaymentBillBuyBackSubmitService;
import kd.tmc.cfm.business.validate.repaymentbill.RepaymentBillBuyBackSubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 买入返售确认操作插件
 */
public class RepaymentBillBuyBackSubmitOp extends TmcOperationServicePlugIn {
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new RepaymentBillBuyBackSubmitValidator();
    }

    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepaymentBillBuyBackSubmitService();
    }
}
