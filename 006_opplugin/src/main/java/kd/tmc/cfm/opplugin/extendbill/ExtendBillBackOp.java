/*
 * Supplies only a service for the extension bill return operation. No validator method is
 * overridden, so no extra checks are added here.
 */
package kd.tmc.cfm.opplugin.extendbill;

import kd.tmc.cfm.business.opservice.extendbill.ExtendBillBackService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 展期申请单-退回
 */
public class ExtendBillBackOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new ExtendBillBackService();
    }
}
