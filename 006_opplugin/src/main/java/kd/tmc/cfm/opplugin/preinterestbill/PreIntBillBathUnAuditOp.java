/*
 * Supplies the batch unaudit operation with its service and validator through the two factory
 * overrides of TmcOperationServicePlugIn; the class holds no state of its own.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreIntBillBathUnAuditService;
import kd.tmc.cfm.business.validate.preinterestbill.PreIntBillBathUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 批量预提单反审核
 */
public class PreIntBillBathUnAuditOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreIntBillBathUnAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Returns a new validator on every call rather than a shared one.
        return new PreIntBillBathUnAuditValidator();
    }
}
