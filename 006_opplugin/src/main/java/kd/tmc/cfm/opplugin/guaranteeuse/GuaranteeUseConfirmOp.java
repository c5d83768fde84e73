/*
 * Gives the inherited operation plug-in a single business service, created per call, and defines
 * no validator here.
 */
package kd.tmc.cfm.opplugin.guaranteeuse;

import kd.tmc.cfm.business.opservice.guaranteeuse.GuaranteeUseConfirmService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 担保额度占用确认
 */
public class GuaranteeUseConfirmOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new GuaranteeUseConfirmService();
    }
}
