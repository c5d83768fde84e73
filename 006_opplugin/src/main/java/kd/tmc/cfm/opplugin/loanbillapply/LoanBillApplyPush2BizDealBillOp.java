/*
 * Supplies the push-to-business-deal operation with a single validator and does not override
 * getBizOppService, so the service hook stays inherited.
 */
package kd.tmc.cfm.opplugin.loanbillapply;

import kd.tmc.cfm.business.validate.bill.Push2BizDealValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class LoanBillApplyPush2BizDealBillOp extends TmcOperationServicePlugIn {
    /**
     * Uses the singular validator hook and returns a new validator on every call.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new Push2BizDealValidator();
    }
}
