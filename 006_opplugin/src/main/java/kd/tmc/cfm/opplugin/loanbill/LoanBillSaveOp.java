/*
 * Binds saving a loan bill to its save service and two validators: a save-specific check and a
 * maximum amount check.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillSaveService;
import kd.tmc.cfm.business.validate.bill.BizBillAmountMaxValidator;
import kd.tmc.cfm.business.validate.loanbill.LoanBillSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description 融资放款申请单-表单插件-通用单据操作-保存按钮操作实现类
 */
public class LoanBillSaveOp extends TmcOperationServicePlugIn{

    @Override
    public ITmcBizOppService getBizOppService(){
        return new LoanBillSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators(){
        // BizBillAmountMaxValidator also appears in LoanBillSumbitOp, so changing it changes what
        // both save and submit check.
        return new AbstractTmcBizOppValidator[]{new LoanBillSaveValidator(), new BizBillAmountMaxValidator()};
    }
}
