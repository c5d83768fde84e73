/*
 * Binds the batch push operation to the base operation plugin by overriding its two factory
 * methods, one for the business service and one for the validator.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreIntBillBathPushService;
import kd.tmc.cfm.business.validate.preinterestbill.PreIntBillBathPushValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 批量预提单生成预提单
 */
public class PreIntBillBathPushOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call builds a new service; this class keeps no fields.
        return new PreIntBillBathPushService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new PreIntBillBathPushValidator();
    }
}
