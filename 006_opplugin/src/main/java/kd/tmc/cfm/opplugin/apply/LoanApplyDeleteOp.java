/*
 * Loan application delete operation plugin whose getBizOppService hands the work to a new
 * LoanApplyDeleteService on each call.
 */
package kd.tmc.cfm.opplugin.apply;

import kd.tmc.cfm.business.opservice.apply.LoanApplyDeleteService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款申请单删除
 */
public class LoanApplyDeleteOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanApplyDeleteService();
    }
}
