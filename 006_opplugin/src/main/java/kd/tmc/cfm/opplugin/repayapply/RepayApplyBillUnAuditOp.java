/*
 * Supplies the repayment application unaudit operation with a service and a validator through the
 * two factory overrides of the base plugin.
 */
package kd.tmc.cfm.opplugin.repayapply;

import kd.tmc.cfm.business.opservice.repayapply.RepayApplyBillUnAuditService;
import kd.tmc.cfm.business.validate.repayapply.RepayApplyBillUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 还本申请单反审核
 */
public class RepayApplyBillUnAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // Constructed anew on each call; this plugin keeps no fields.
        return new RepayApplyBillUnAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new RepayApplyBillUnAuditValidator();
    }
}
