/*
 * Backs interest bill unconfirm with InterestBillUnConfirmService. Its validators are the
 * unconfirm check and the shared DtxLockCheckValidator.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.InterestBillUnConfirmService;
import kd.tmc.cfm.business.validate.interestbill.DtxLockCheckValidator;
import kd.tmc.cfm.business.validate.interestbill.InterestBillUnConfirmValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 利息结息单-取消确认
 *
 */
public class InterestBillUnConfirmOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new InterestBillUnConfirmService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // Same validator pairing pattern as unaudit, with the operation-specific check listed
        // first.
        return new AbstractTmcBizOppValidator[]{new InterestBillUnConfirmValidator(), new DtxLockCheckValidator()};
    }
}
