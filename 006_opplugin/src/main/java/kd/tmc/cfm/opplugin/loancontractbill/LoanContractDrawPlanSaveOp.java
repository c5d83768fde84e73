/*
 * Ties saving a contract's draw plan to its draw-plan save service and validator; the contract
 * submit plug-in also lists the same validator class.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.opservice.loancontractbill.LoanContractDrawPlanSaveService;
import kd.tmc.cfm.business.validate.loancontractbill.LoanContractDrawPlanSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款合同-提款计划：保存
 */
public class LoanContractDrawPlanSaveOp  extends TmcOperationServicePlugIn {
    /**
     * Returns a new draw-plan save service on every call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanContractDrawPlanSaveService();
    }

    /**
     * Returns a single-element array holding only the draw-plan save validator.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new LoanContractDrawPlanSaveValidator()
        };
    }
}
