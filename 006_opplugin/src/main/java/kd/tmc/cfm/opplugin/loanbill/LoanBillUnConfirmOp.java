/*
 * Hands a business service and a validator to the inherited plug-in by overriding both factory
 * hooks.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillUnConfirmService;
import kd.tmc.cfm.business.validate.loanbill.loanBillUnConfirmValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 提款单取消确认
 */
public class LoanBillUnConfirmOp extends TmcOperationServicePlugIn {

    /**
     * A separate service instance is returned per call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanBillUnConfirmService();
    }

    /**
     * A separate validator instance is returned per call.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new loanBillUnConfirmValidator();
    }
}
