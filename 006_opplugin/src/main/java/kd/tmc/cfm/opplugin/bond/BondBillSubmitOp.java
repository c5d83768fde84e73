/*
 * Supplies a business service only; the inherited validator hook is untouched, and each call
 * creates a new service object.
 */
package kd.tmc.cfm.opplugin.bond;

import kd.tmc.cfm.business.opservice.bond.BondBillSubmitService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 债券发行提交
 */
public class BondBillSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new BondBillSubmitService();
    }
}
