/*
 * Configures the draw application un-audit operation with a matching validator and service. The
 * class keeps no fields; every call builds new objects.
 */
package kd.tmc.cfm.opplugin.drawapply;

import kd.tmc.cfm.business.opservice.drawapply.DrawApplyBillUnAuditService;
import kd.tmc.cfm.business.validate.drawapply.DrawApplyBillUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 提款申请单弃审
 */
public class DrawApplyBillUnAuditOp extends TmcOperationServicePlugIn {

    /**
     * Supplies the un-audit checks through the single-validator form.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new DrawApplyBillUnAuditValidator();
    }

    /**
     * Returns the un-audit service as a new instance on each call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new DrawApplyBillUnAuditService();
    }
}
