/*
 * Binds saving the repayment schedule of a loan bill to its schedule save service. It is guarded
 * by a schedule-specific validator and the finance-lease loan type check.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillScheduleSaveService;
import kd.tmc.cfm.business.validate.finlease.FinLeaseLoanTypeValidator;
import kd.tmc.cfm.business.validate.loanbill.LoanBillScheduleSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description  融资放款申请单-表单插件-还款计划-还款计划操作-保存按钮操作实现类
 */
public class LoanBillScheduleSaveOp extends TmcOperationServicePlugIn{

    @Override
    public ITmcBizOppService getBizOppService(){
        // A new service object is returned on each call.
        return new LoanBillScheduleSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator[]  getBizOppValidators(){
        // The schedule validator comes first, matching the order used by the other operations that
        // include the loan type check.
        return new AbstractTmcBizOppValidator[]{new LoanBillScheduleSaveValidator(), new FinLeaseLoanTypeValidator()};
    }
}
