/*
 * Connects the push from repayment application to repayment bill with its service and validator
 * through the two overridden factory methods.
 */
package kd.tmc.cfm.opplugin.repayapply;

import kd.tmc.cfm.business.opservice.repayapply.RepayApplyBillPush2RepayService;
import kd.tmc.cfm.business.validate.repayapply.RepayApplyBillPush2RepayValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 还本申请单生成还款单
 */
public class RepayApplyBillPush2RepayOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepayApplyBillPush2RepayService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // A new validator per call; the class stores no state of its own.
        return new RepayApplyBillPush2RepayValidator();
    }
}
