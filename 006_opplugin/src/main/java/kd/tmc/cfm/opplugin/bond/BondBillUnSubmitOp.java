/*
 * Overrides the service hook alone, handing the inherited plug-in a new service instance whenever
 * it is requested.
 */
package kd.tmc.cfm.opplugin.bond;

import kd.tmc.cfm.business.opservice.bond.BondBillUnSubmitService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 债券发行撤销
 */
public class BondBillUnSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new BondBillUnSubmitService();
    }
}
