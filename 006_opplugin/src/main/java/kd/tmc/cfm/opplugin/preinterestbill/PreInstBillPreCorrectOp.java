/*
 * Lists the same two validators as the correction plug-in, loan-type then correction, but
 * overrides no service hook, so this class contributes checks only.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.validate.interestbill.InterestBillLoanTypeValidator;
import kd.tmc.cfm.business.validate.preinterestbill.PreInstBillCorrectValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预计利息账单：预更正
 */
public class PreInstBillPreCorrectOp  extends TmcOperationServicePlugIn {

    /**
     * Matches the correction plug-in's array element for element and in the same order.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new InterestBillLoanTypeValidator(),
                new PreInstBillCorrectValidator()
        };
    }

}
