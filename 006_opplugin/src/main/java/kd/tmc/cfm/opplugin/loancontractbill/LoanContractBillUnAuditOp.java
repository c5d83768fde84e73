/*
 * Binds both a business service and a validator to the inherited operation plug-in via its two
 * factory hooks.
 */
package kd.tmc.cfm.opplugin.loancontractbill;

import kd.tmc.cfm.business.opservice.loancontractbill.LoanContractBillUnAuditService;
import kd.tmc.cfm.business.validate.loancontractbill.LoanContractBillUnAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 借款合同反审核
 */
public class LoanContractBillUnAuditOp extends TmcOperationServicePlugIn {

    /**
     * Creates a new service on each call, so separate runs never share one.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanContractBillUnAuditService();
    }

    /**
     * Creates a new validator on each call.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanContractBillUnAuditValidator();
    }
}
