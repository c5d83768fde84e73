/*
 * Single-bill counterpart of BatchExecutePush2PreInstOp. It supplies a per-bill service for the
 * push into a preinstruction notice, together with the identical validator pair.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.ExecutePush2PreInstService;
import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.loanbill.ExecutePush2PreInstValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description 融资放款申请单-执行下推至放款通知单
 */
public class ExecutePush2PreInstOp extends TmcOperationServicePlugIn{

    @Override
    public ITmcBizOppService getBizOppService() {
        // A new service object is returned on each call, where the batch variant returns
        // BatchExecutePush2PreInstService.
        return new ExecutePush2PreInstService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{new ExecutePush2PreInstValidator(), new FinLeaseLoanTypeValidator()};
    }

}
