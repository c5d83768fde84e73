/*
 * Backs interest bill submit with InterestBillSubmitService and two validators: the general submit
 * check and the Sl submit check.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.InterestBillSubmitService;
import kd.tmc.cfm.business.validate.interestbill.InterestBillSlSubmitValidator;
import kd.tmc.cfm.business.validate.interestbill.InterestBillSubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 利息结息单-提交
 */
public class InterestBillSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new InterestBillSubmitService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // Both validators are attached together. InterestBillSlSubmitValidator is the submit-time
        // counterpart of the Sl check used by batch submit.
        return new AbstractTmcBizOppValidator[]{new InterestBillSubmitValidator(), new InterestBillSlSubmitValidator()};
    }
}
