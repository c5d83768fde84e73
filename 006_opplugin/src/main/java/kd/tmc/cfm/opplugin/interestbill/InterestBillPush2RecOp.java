/*
 * Attaches the push-to-receipt checks to interest bills, with no business service.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.validate.bill.Push2RecBillValidator;
import kd.tmc.cfm.business.validate.interestbill.InterestBillPush2RecValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class InterestBillPush2RecOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // Push2RecBillValidator comes from the general bill validators, not the interest-bill
        // ones.
        return new AbstractTmcBizOppValidator[]{new InterestBillPush2RecValidator(), new Push2RecBillValidator()};
    }
}
