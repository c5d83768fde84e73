/*
 * Supplies the inherited operation plug-in with a business service and a validator through its two
 * overridden factory hooks.
 */
package kd.tmc.cfm.opplugin.loanbill;

import kd.tmc.cfm.business.opservice.loanbill.LoanBillInstPlanSaveService;
import kd.tmc.cfm.business.validate.loanbill.LoanBillInstPlanSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 提款单分期计划保存
 */
public class LoanBillInstPlanSaveOp extends TmcOperationServicePlugIn {

    /**
     * The service is built anew for each call and not cached.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanBillInstPlanSaveService();
    }

    /**
     * The validator is also built anew for each call.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanBillInstPlanSaveValidator();
    }
}
