/*
 * Backs interest bill unaudit with InterestBillUnAuditService. Its validators are the unaudit
 * check plus the DtxLockCheckValidator shared with push-to-payment and unconfirm.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.InterestBillUnAuditService;
import kd.tmc.cfm.business.validate.interestbill.DtxLockCheckValidator;
import kd.tmc.cfm.business.validate.interestbill.InterestBillUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 利息结息单-反审核
 */
public class InterestBillUnAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new InterestBillUnAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // Keep DtxLockCheckValidator here in step with the other operations that include it.
        return new AbstractTmcBizOppValidator[]{new InterestBillUnAuditValidator(), new DtxLockCheckValidator()};
    }
}
