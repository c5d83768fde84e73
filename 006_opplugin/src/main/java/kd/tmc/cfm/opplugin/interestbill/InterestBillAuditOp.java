/*
 * Overrides the two factory hooks of the inherited operation plug-in, one for the business service
 * and one for the validator.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.InterestBillAuditService;
import kd.tmc.cfm.business.validate.interestbill.InterestBillAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 利息单审核
 */
public class InterestBillAuditOp extends TmcOperationServicePlugIn {

    /**
     * Builds a new service on each call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new InterestBillAuditService();
    }

    /**
     * Builds a new validator on each call.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new InterestBillAuditValidator();
    }
}
