/*
 * Overrides both factory hooks of the inherited operation plug-in, one returning the business
 * service and one the validator for this operation.
 */
package kd.tmc.cfm.opplugin.apply;

import kd.tmc.cfm.business.opservice.apply.LoanApplySchemeSaveOrSubmitService;
import kd.tmc.cfm.business.validate.apply.LoanApplySchemeSaveOrSubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 贷款申请单方案保存、提交
 */
public class LoanApplySchemeSaveOrSubmitOp extends TmcOperationServicePlugIn {

    /**
     * Each call builds a new service, so nothing is shared between runs.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanApplySchemeSaveOrSubmitService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanApplySchemeSaveOrSubmitValidator();
    }
}
