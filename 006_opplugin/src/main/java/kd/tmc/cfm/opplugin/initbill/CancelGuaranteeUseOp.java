/*
 * Supplies CancelGuaranteeUseService as the business service for this operation, and declares no
 * validators of its own.
 */
package kd.tmc.cfm.opplugin.initbill;

import kd.tmc.cfm.business.opservice.initbill.CancelGuaranteeUseService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 期初合同占用保证金单-取消在用
 *
 */
public class CancelGuaranteeUseOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // A new service instance is built on each call, so no state carries over between
        // invocations.
        return new CancelGuaranteeUseService();
    }
}
