/*
 * Supplies only a business service, freshly created on each call; the validator hook is inherited
 * unchanged.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.LoanIntBillBatchAuditService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 批量结息单审核
 */
public class LoanIntBillBatchAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanIntBillBatchAuditService();
    }
}
