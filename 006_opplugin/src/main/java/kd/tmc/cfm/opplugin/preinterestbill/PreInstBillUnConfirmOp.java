/*
 * Handles undoing a confirmation of the estimated-interest bill by giving the un-confirm service
 * and its validator to the base plug-in.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreInterestBillUnConfirmService;
import kd.tmc.cfm.business.validate.preinterestbill.PreInstBillUnConfirmValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预计利息账单：撤销确认
 */
public class PreInstBillUnConfirmOp  extends TmcOperationServicePlugIn {

    /**
     * Returns a new un-confirm service per call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreInterestBillUnConfirmService();
    }

    /**
     * Uses the single-validator hook and returns a new un-confirm validator.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new PreInstBillUnConfirmValidator();
    }
}
