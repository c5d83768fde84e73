/*
 * Gives the inherited operation plug-in one business service, created fresh whenever the hook is
 * called, and leaves validation as inherited.
 */
package kd.tmc.cfm.opplugin.loanbillapply;

import kd.tmc.cfm.business.opservice.loanbillapply.LoanBillApplySubmitService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 提款申请单提交服务
 */
public class LoanBillApplySubmitServiceOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanBillApplySubmitService();
    }
}
