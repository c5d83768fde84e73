/*
 * Gives the ISC save operation only a service, PreInstIscSaveService, with no validator override.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreInstIscSaveService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预计利息账单：ISC保存
 */
public class PreInstBillIscSaveOp  extends TmcOperationServicePlugIn {
    /**
     * Returns a new service object on every call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreInstIscSaveService();
    }
}
