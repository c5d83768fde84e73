/*
 * Backs the delete operation with InitBillDeleteService and adds no validator of its own.
 */
package kd.tmc.cfm.opplugin.initbill;

import kd.tmc.cfm.business.opservice.initbill.InitBillDeleteService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class InitBillDeleteOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new InitBillDeleteService();
    }

}
