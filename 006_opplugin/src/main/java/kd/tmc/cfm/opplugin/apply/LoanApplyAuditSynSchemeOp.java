/*
 * Loan application audit operation plugin whose getBizOppService hands the work to a new
 * LoanApplyAuditSynSchemeService on each call.
 */
package kd.tmc.cfm.opplugin.apply;

import kd.tmc.cfm.business.opservice.apply.LoanApplyAuditSynSchemeService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款申请单审核同步方案
 */
public class LoanApplyAuditSynSchemeOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanApplyAuditSynSchemeService();
    }
}
