/*
 * Overrides only the service hook, returning a new service object on each call; no validator is
 * defined here.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillUnSumbitService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 提款单撤销
 */
public class LoanBillUnSumbitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanBillUnSumbitService();
    }
}
