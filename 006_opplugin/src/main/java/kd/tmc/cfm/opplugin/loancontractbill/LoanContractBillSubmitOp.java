/*
 * Routes contract submission through its submit service and three validators; one is the draw-plan
 * save validator also listed by the draw-plan save plug-in, so draw-plan rules are checked at
 * submit as well as at draw-plan save.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.opservice.loancontractbill.LoanContractBillSubmitService;
import kd.tmc.cfm.business.validate.bill.BusinessInfoSubmitValidator;
import kd.tmc.cfm.business.validate.loancontractbill.LoanContractBillSubmitValidator;
import kd.tmc.cfm.business.validate.loancontractbill.LoanContractDrawPlanSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款合同：提交
 */
public class LoanContractBillSubmitOp  extends TmcOperationServicePlugIn {
    /**
     * Creates a new submit service on every call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanContractBillSubmitService();
    }

    /**
     * Holds three validators: submit-specific, draw-plan, and the business-info submit validator
     * from the shared bill package. Changing the draw-plan validator affects both this plug-in and
     * the draw-plan save plug-in.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new LoanContractBillSubmitValidator(),
                new LoanContractDrawPlanSaveValidator(),
                new BusinessInfoSubmitValidator()
        };
    }
}
