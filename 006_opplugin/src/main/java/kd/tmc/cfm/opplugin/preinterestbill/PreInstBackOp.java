/*
 * Supplies PreInstBackService to the base operation plug-in and overrides no validator hook.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreInstBackService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class PreInstBackOp extends TmcOperationServicePlugIn {

    /**
     * Returns a new service object on every call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreInstBackService();
    }

}
