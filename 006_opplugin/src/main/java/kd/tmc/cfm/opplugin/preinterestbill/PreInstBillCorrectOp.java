/*
 * Supplies the correction operation with a loan-type validator, a correction validator and the
 * correction service; the pre-correct plug-in lists the same two validators but no service.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreInstBillCorrectService;
import kd.tmc.cfm.business.validate.interestbill.InterestBillLoanTypeValidator;
import kd.tmc.cfm.business.validate.preinterestbill.PreInstBillCorrectValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description 预计利息账单：更正
 */
public class PreInstBillCorrectOp  extends TmcOperationServicePlugIn {

    /**
     * Lists the loan-type validator first, then the correction validator, and both are new on each
     * call.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new InterestBillLoanTypeValidator(),
                new PreInstBillCorrectValidator()
        };
    }

    /**
     * Returns a new correction service instance per call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreInstBillCorrectService();
    }

}
