/*
 * Uses the same ScheduleRateResetService as ScheduleRateResetOp when interest settlement rules are
 * saved, but without that operation's validators.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.ScheduleRateResetService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description  融资放款申请单 还款计划-业务操作-结息规则-保存按钮操作实现类
 */
public class LoanBillSaveRateOp extends TmcOperationServicePlugIn{

    @Override
    public ITmcBizOppService getBizOppService(){
        return new ScheduleRateResetService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator(){
        // Returns null instead of a validator object, so this class supplies no validator, unlike
        // ScheduleRateResetOp.
        return null;
    }
}
