/*
 * Gives the repayment application audit only a business service; without a validator override, the
 * base class's getBizOppValidator is inherited.
 */
package kd.tmc.cfm.opplugin.repayapply;

import kd.tmc.cfm.business.opservice.repayapply.RepayApplyBillAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 还本申请单审核
 */
public class RepayApplyBillAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new RepayApplyBillAuditService();
    }
}
