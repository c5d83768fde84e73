/*
 * Overrides only the service hook of the inherited plug-in, returning a newly built service per
 * call; no validator is set here.
 */
package kd.tmc.cfm.opplugin.bond;

import kd.tmc.cfm.business.opservice.bond.BondBillDeleteService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 债券发行删除
 */
public class BondBillDeleteOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new BondBillDeleteService();
    }
}
