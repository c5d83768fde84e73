/*
 * Supplies a service and a validator to the inherited plug-in by overriding both of its factory
 * hooks.
 */
package kd.tmc.cfm.opplugin.initbill;

import kd.tmc.cfm.business.opservice.initbill.InitBillGenRepayPlanService;
import kd.tmc.cfm.business.validate.initbill.InitBillGenRepayPlanValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 期初单生成还款计划
 */
public class InitBillGenRepayPlanOp extends TmcOperationServicePlugIn {

    /**
     * Each invocation builds a separate service object.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new InitBillGenRepayPlanService();
    }

    /**
     * Each invocation builds a separate validator object too.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new InitBillGenRepayPlanValidator();
    }
}
