/*
 * Loan application save operation plugin whose getBizOppService hands the work to a new
 * LoanApplySaveService on each call.
 */
package kd.tmc.cfm.opplugin.apply;

import kd.tmc.cfm.business.opservice.apply.LoanApplySaveService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款申请单保存
 */
public class LoanApplySaveOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanApplySaveService();
    }
}
