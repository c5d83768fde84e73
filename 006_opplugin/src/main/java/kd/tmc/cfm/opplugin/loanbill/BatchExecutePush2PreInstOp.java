/*
 * Wires the batch push of loan bills into preinstruction notices to the operation plugin
 * framework. It supplies a batch service and the same two validators as the single-bill
 * ExecutePush2PreInstOp.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.BatchExecutePush2PreInstService;
import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.loanbill.ExecutePush2PreInstValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description 融资放款申请单-批量操作-执行下推至放款通知单
 */
public class BatchExecutePush2PreInstOp extends TmcOperationServicePlugIn{

    @Override
    public ITmcBizOppService getBizOppService() {
        // A new service object is built on every call.
        return new BatchExecutePush2PreInstService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // This validator pair, in this order, matches the single-bill variant, so changing one
        // list without the other makes batch and single runs check bills differently.
        return new AbstractTmcBizOppValidator[]{new ExecutePush2PreInstValidator(), new FinLeaseLoanTypeValidator()};
    }

}
