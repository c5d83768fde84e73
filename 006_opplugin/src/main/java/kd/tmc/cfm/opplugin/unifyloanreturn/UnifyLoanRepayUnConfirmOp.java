/*
 * Binds the repayment-bill unconfirm operation to UnifyLoanRepayUnConfirmService. Like the confirm
 * operation, it supplies no validator.
 */
package kd.tmc.cfm.opplugin.unifyloanreturn;

import kd.tmc.cfm.business.opservice.unifyloanreturn.UnifyLoanRepayUnConfirmService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Deacription 统借统还还款单反确认
 */
public class UnifyLoanRepayUnConfirmOp extends TmcOperationServicePlugIn {

    /**
     * 业务处理
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        // A new instance on each call keeps nothing between runs.
        return new UnifyLoanRepayUnConfirmService();
    }
}
