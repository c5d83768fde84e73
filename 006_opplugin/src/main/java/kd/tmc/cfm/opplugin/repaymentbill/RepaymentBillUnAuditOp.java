/*
 * Wires the repayment bill unaudit operation: a new unaudit service plus two validators, the
 * unaudit rules and the DtxLock check also used by generate-payment.
 */
package kd.tmc.cfm.opplugin.repaymentbill;

import kd.tmc.cfm.business.opservice.repaymentbill.RepaymentBillUnAuditService;
import kd.tmc.cfm.business.validate.interestbill.DtxLockCheckValidator;
import kd.tmc.cfm.business.validate.repaymentbill.RepaymentBillUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 反审核操作插件
 */
public class RepaymentBillUnAuditOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepaymentBillUnAuditService();
    }

    /**
     * Unaudit rules come first, then the lock check.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[] {new RepaymentBillUnAuditValidator(),new DtxLockCheckValidator()};
    }
}
