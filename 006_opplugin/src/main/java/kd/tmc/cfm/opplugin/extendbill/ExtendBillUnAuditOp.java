/*
 * Provides the inherited operation plug-in with a business service and a validator, each from its
 * own overridden hook.
 */
package kd.tmc.cfm.opplugin.extendbill;

import kd.tmc.cfm.business.opservice.extendbill.ExtendBillUnAuditService;
import kd.tmc.cfm.business.validate.extendbill.ExtendBillUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 合同展期反审核
 */
public class ExtendBillUnAuditOp extends TmcOperationServicePlugIn {

    /**
     * A new service object comes back from every call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ExtendBillUnAuditService();
    }

    /**
     * Likewise, every call yields a new validator.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ExtendBillUnAuditValidator();
    }
}
