/*
 * Overrides the service and validator hooks of the inherited operation plug-in, supplying one
 * object for each.
 */
package kd.tmc.cfm.opplugin.extendbill;

import kd.tmc.cfm.business.opservice.extendbill.ExtendBillUnConfirmService;
import kd.tmc.cfm.business.validate.extendbill.ExtendBillUnConfirmValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 合同展期取消确认
 */
public class ExtendBillUnConfirmOp extends TmcOperationServicePlugIn {

    /**
     * Creates the service anew on every call, so runs share no service instance.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ExtendBillUnConfirmService();
    }

    /**
     * The validator is created anew too.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ExtendBillUnConfirmValidator();
    }
}
