/*
 * Attaches the push-to-payment checks to interest bills, with no business service.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.validate.interestbill.DtxLockCheckValidator;
import kd.tmc.cfm.business.validate.interestbill.InterestBillPush2PayValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class InterestBillPush2PayOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // DtxLockCheckValidator is shared with the unaudit and unconfirm operations.
        return new AbstractTmcBizOppValidator[]{new InterestBillPush2PayValidator(),new DtxLockCheckValidator()};
    }
}
