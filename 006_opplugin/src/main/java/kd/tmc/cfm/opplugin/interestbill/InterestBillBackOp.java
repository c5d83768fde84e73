/*
 * Backs the return operation of interest bills with InterestBillBackService, with no validator
 * declared.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.InterestBillBackService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 利息结息单-退回
 */
public class InterestBillBackOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new InterestBillBackService();
    }

}
