/*
 * Overrides only the service hook, so the inherited plug-in receives a newly built service on each
 * call and no validator from here.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.opservice.loancontractbill.LoanContractBillConfirmService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 借款合同确认
 */
public class LoanContractBillConfirmOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanContractBillConfirmService();
    }
}
