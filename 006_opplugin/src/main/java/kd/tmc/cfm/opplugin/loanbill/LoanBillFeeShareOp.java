/*
 * Guards the fee share action with a single validator and overrides no service, so this class adds
 * no processing of its own.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.validate.loanbill.LoanFeeShareValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description  融资放款申请单-业务操作-收益分摊单按钮操作实现类
 */
public class LoanBillFeeShareOp extends TmcOperationServicePlugIn{

    /**
     * Overrides the single-validator hook rather than the array form that the other operations
     * here use.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator(){
        return new LoanFeeShareValidator();
    }
}
