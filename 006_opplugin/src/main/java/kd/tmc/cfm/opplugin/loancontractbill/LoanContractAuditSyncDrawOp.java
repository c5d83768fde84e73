/*
 * Exposes one service, the contract audit draw-sync service, through the base plug-in; no
 * validator hook is overridden here.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.opservice.loancontractbill.LoanContractAuditSyncDrawService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款合同：审核后同步提款
 */
public class LoanContractAuditSyncDrawOp  extends TmcOperationServicePlugIn {
    /**
     * Returns a newly constructed service object per call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanContractAuditSyncDrawService();
    }
}
