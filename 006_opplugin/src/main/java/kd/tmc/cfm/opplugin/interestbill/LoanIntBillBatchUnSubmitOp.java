/*
 * Backs this batch withdraw operation with LoanIntBillBatchUnAuditService and
 * LoanIntBillBatchunAuditValidator.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.opservice.interestbill.LoanIntBillBatchUnAuditService;
import kd.tmc.cfm.business.validate.interestbill.LoanIntBillBatchunAuditValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 批量结息单-撤销
 */
public class LoanIntBillBatchUnSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanIntBillBatchUnAuditService();
    }

    /**
     * Uses the single-validator hook, so only this one check is declared here.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanIntBillBatchunAuditValidator();
    }
}
