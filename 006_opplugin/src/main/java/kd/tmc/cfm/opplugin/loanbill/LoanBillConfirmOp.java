/*
 * Binds the confirm action on a loan bill to its confirm service and two validators. The first is
 * a generic confirm validator from the shared validate package, and the second is a
 * loan-bill-specific account input validator.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillConfirmService;
import kd.tmc.cfm.business.validate.ConfirmValidator;
import kd.tmc.cfm.business.validate.loanbill.LoanBillAcctInputValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description 融资放款申请单-业务操作-确认按钮操作实现类
 */
public class LoanBillConfirmOp extends TmcOperationServicePlugIn{

    @Override
    public ITmcBizOppService getBizOppService(){
        return new LoanBillConfirmService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators(){
        // The Ykx confirm variant carries neither validator, so edits to this list do not affect
        // it.
        return new AbstractTmcBizOppValidator[]{new ConfirmValidator(),new LoanBillAcctInputValidator()};
    }
}
