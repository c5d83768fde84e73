/*
 * Overrides just the service hook, handing the inherited plug-in a new service instance whenever
 * it asks.
 */
package kd.tmc.cfm.opplugin.preinterestbill;

import kd.tmc.cfm.business.opservice.preinterestbill.PreInstCalService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 预提利息单计算利息
 */
public class PreInstCalOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new PreInstCalService();
    }
}
