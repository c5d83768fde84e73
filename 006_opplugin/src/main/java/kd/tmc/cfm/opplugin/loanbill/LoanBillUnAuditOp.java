/*
 * Binds the unaudit action on a loan bill to its unaudit service. It is guarded by an unaudit
 * validator and by the lock check that the payment and receipt push operations also use.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillUnAuditService;
import kd.tmc.cfm.business.validate.interestbill.DtxLockCheckValidator;
import kd.tmc.cfm.business.validate.loanbill.loanBillUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description 融资放款申请单-表单插件-通用单据操作-反审核按钮操作实现类
 */
public class LoanBillUnAuditOp extends TmcOperationServicePlugIn{

    @Override
    public ITmcBizOppService getBizOppService(){
        return new LoanBillUnAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator[]  getBizOppValidators(){
        // The Ykx unaudit variant has neither check, so changes to this list apply only to this
        // operation.
        return new AbstractTmcBizOppValidator[]{new loanBillUnAuditValidator(),new DtxLockCheckValidator()};
    }
}
