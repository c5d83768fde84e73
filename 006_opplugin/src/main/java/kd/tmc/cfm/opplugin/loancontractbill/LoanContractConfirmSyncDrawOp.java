/*
 * Exposes only the confirm draw-sync service for loan contracts, and leaves the validator hooks
 * inherited.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.opservice.loancontractbill.LoanContractConfirmSyncDrawService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class LoanContractConfirmSyncDrawOp extends TmcOperationServicePlugIn {

    /**
     * Returns a new service object per call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanContractConfirmSyncDrawService();
    }

}
