/*
 * Binds the repayment-bill confirm operation to UnifyLoanRepayConfirmService, overriding only the
 * service hook and adding no validator.
 */
package kd.tmc.cfm.opplugin.unifyloanreturn;

import kd.tmc.cfm.business.opservice.unifyloanreturn.UnifyLoanRepayConfirmService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Deacription 统借统还还款单确认
 */
public class UnifyLoanRepayConfirmOp extends TmcOperationServicePlugIn {

    /**
     * 业务处理
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call builds a fresh service instance, so no state carries over between calls.
        return new UnifyLoanRepayConfirmService();
    }
}
