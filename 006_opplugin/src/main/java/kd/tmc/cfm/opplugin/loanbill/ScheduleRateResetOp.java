/*
 * Binds the rate reset action on the repayment schedule to ScheduleRateResetService. It is guarded
 * by a reset validator and the finance-lease loan type check.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.ScheduleRateResetService;
import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.loanbill.ScheduleRateResetValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description 融资放款申请单  还款计划-重置-业务操作-重置按钮操作实现类
 */
public class ScheduleRateResetOp extends TmcOperationServicePlugIn{

    @Override
    public ITmcBizOppService getBizOppService(){
        // LoanBillSaveRateOp uses this same service with no validators, so changes to the service
        // affect both operations.
        return new ScheduleRateResetService();
    }

    @Override
    public AbstractTmcBizOppValidator[]  getBizOppValidators(){
        return new AbstractTmcBizOppValidator[]{new ScheduleRateResetValidator(), new FinLeaseLoanTypeValidator()};
    }
}
