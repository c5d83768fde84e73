/*
 * Binds updating the rate reset days of a loan bill to its update service. It is guarded by an
 * update-specific validator and the finance-lease loan type check.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillUpdateRateResetDaysService;
import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.loanbill.LoanBillUpdateRateResetDaysValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description  融资放款申请单-更新利率重置天数操作实现类
 */
public class LoanBillUpdateRateResetDaysOp extends TmcOperationServicePlugIn{

    @Override
    public ITmcBizOppService getBizOppService(){
        // A new service object is created on each call.
        return new LoanBillUpdateRateResetDaysService();
    }

    @Override
    public AbstractTmcBizOppValidator[]  getBizOppValidators(){
        // The update-specific check comes first and the shared loan type check second, the same
        // order as in the schedule and interest operations.
        return new AbstractTmcBizOppValidator[]{new LoanBillUpdateRateResetDaysValidator(), new FinLeaseLoanTypeValidator()};
    }
}
