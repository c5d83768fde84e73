/*
 * Backs interest bill write-off with InterestBillWriteOffService and one write-off validator.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.InterestBillWriteOffService;
import kd.tmc.cfm.business.validate.interestbill.InterestBillWriteOffValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 利息结息单-核销
 *
 */
public class InterestBillWriteOffOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new InterestBillWriteOffService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // Kept as an array so further write-off checks can be added in place.
        return new AbstractTmcBizOppValidator[] { new InterestBillWriteOffValidator() };
    }
}
