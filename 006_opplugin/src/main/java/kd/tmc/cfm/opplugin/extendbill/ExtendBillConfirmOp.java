/*
 * Wires a business service and a validator into the inherited operation plug-in, one per
 * overridden factory hook.
 */
package kd.tmc.cfm.opplugin.extendbill;

import kd.tmc.cfm.business.opservice.extendbill.ExtendBillConfirmService;
import kd.tmc.cfm.business.validate.extendbill.ExtendBillConfirmValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 合同展期确认
 */
public class ExtendBillConfirmOp extends TmcOperationServicePlugIn {

    /**
     * No caching: a new service is made whenever the hook is called.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ExtendBillConfirmService();
    }

    /**
     * Same for the validator.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ExtendBillConfirmValidator();
    }
}
