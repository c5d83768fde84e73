/*
 * Binds the repayment bill audit to its service and validator by overriding the two factory
 * methods of TmcOperationServicePlugIn.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.opservice.repaymentbill.RepaymentBillAuditService;
import kd.tmc.cfm.business.validate.repaymentbill.RepaymentBillAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 还款单审核
 */
public class RepaymentBillAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepaymentBillAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Returns a fresh validator per call; nothing is cached here.
        return new RepaymentBillAuditValidator();
    }
}
