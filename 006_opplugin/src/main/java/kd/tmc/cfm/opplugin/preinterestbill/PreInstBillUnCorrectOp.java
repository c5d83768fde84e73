/*
 * Backs out a correction by pairing the un-correct service with two validators; the loan-type
 * validator here is the same class listed by the correct and pre-correct plug-ins.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreInterestBillUnCorrectService;
import kd.tmc.cfm.business.validate.interestbill.InterestBillLoanTypeValidator;
import kd.tmc.cfm.business.validate.preinterestbill.PreInstBillUnCorrectValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预计利息账单：撤销更正
 */
public class PreInstBillUnCorrectOp  extends TmcOperationServicePlugIn {

    /**
     * Lists the loan-type validator first and the un-correct validator second, matching the order
     * used by the correction plug-in.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new InterestBillLoanTypeValidator(),
                new PreInstBillUnCorrectValidator()
        };
    }

    /**
     * Returns a new un-correct service instance on every call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreInterestBillUnCorrectService();
    }

}
