/*
 * Supplies validation for submitting a loan plan, while the service factory is overridden to yield
 * no service object.
 */
package kd.tmc.cfm.opplugin.loanbillapply;

import kd.tmc.cfm.business.validate.loanbillapply.LoanBillApplySubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 借款计划：提交
 */
public class LoanBillApplySubmitOp  extends TmcOperationServicePlugIn {

    /**
     * Returns an array whose only element is the submit validator.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new LoanBillApplySubmitValidator()
        };
    }

    /**
     * Returns null instead of a service instance, so this class contributes only the validator.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return null;
    }
}
