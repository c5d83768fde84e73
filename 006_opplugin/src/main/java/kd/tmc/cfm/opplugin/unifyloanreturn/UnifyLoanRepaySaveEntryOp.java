/*
 * Wires the save-entry operation to the same validator as the submit operation and the same
 * service as the confirm operation, so saved detail lines meet the submit rules and are handled by
 * the confirm logic.
 */
package kd.tmc.cfm.opplugin.unifyloanreturn;

import kd.tmc.cfm.business.opservice.unifyloanreturn.UnifyLoanRepayConfirmService;
import kd.tmc.cfm.business.validate.unifyloanreturn.UnifyLoanRepaySubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Deacription 统借统还还款单保存明细
 */
public class UnifyLoanRepaySaveEntryOp extends TmcOperationServicePlugIn {

    /**
     * 提交校验
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // The same validator class is returned by UnifyLoanRepaySubmitOp, so a change to these
        // rules affects both operations.
        return new UnifyLoanRepaySubmitValidator();
    }

    /**
     * 业务处理
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        // The same service class is returned by UnifyLoanRepayConfirmOp.
        return new UnifyLoanRepayConfirmService();
    }
}
