/*
 * Wires the repayment-bill submit operation to its own validator and service, each created new on
 * every call, with no fields held between them.
 */
package kd.tmc.cfm.opplugin.unifyloanreturn;

import kd.tmc.cfm.business.opservice.unifyloanreturn.UnifyLoanRepaySubmitService;
import kd.tmc.cfm.business.validate.unifyloanreturn.UnifyLoanRepaySubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Deacription 统借统还还款单提交
 */
public class UnifyLoanRepaySubmitOp extends TmcOperationServicePlugIn {

    /**
     * 提交校验
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // UnifyLoanRepaySaveEntryOp returns this validator class too, so edits to it reach both
        // operations.
        return new UnifyLoanRepaySubmitValidator();
    }

    /**
     * 业务处理
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new UnifyLoanRepaySubmitService();
    }
}
