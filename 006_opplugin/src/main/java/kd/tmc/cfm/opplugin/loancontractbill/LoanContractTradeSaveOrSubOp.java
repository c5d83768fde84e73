/*
 * Serves the combined save-or-submit operation for loan contract trades, giving one service and
 * one validator through the base class factory hooks.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.opservice.loancontractbill.LoanContractTradeSaveOrSubService;
import kd.tmc.cfm.business.validate.loancontractbill.LoanContractTradeSaveOrSubValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款合同交易：保存或提交
 */
public class LoanContractTradeSaveOrSubOp  extends TmcOperationServicePlugIn {

    /**
     * Builds a new save-or-submit service on each call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanContractTradeSaveOrSubService();
    }

    /**
     * Overrides the singular validator hook rather than the array form, and returns one new
     * validator.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanContractTradeSaveOrSubValidator();
    }

}
