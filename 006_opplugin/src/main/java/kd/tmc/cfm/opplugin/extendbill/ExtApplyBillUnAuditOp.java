/*
 * Overrides both factory hooks of the inherited operation plug-in to supply a service and a
 * validator for this operation.
 */
package kd.tmc.cfm.opplugin.extendbill;

import kd.tmc.cfm.business.opservice.extapplybill.ExtApplyBillUnAuditService;
import kd.tmc.cfm.business.validate.extapplybill.ExtApplyBillUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 展期申请单反审核
 */
public class ExtApplyBillUnAuditOp extends TmcOperationServicePlugIn {

    /**
     * Returns a fresh service each call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ExtApplyBillUnAuditService();
    }

    /**
     * Returns a fresh validator each call as well.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ExtApplyBillUnAuditValidator();
    }
}
