/*
 * Plugs a single business service into the inherited plug-in, creating a new instance each call,
 * with no validator of its own.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.InterestBillConfirmService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 利息单确认
 */
public class InterestBillConfirmOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new InterestBillConfirmService();
    }
}
