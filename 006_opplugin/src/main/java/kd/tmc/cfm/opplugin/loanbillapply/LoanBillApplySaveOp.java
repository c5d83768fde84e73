/*
 * Connects the loan plan save operation to its save service and save validator through the two
 * factory overrides of the shared operation plug-in base.
 */
package kd.tmc.cfm.opplugin.loanbillapply;

import kd.tmc.cfm.business.opservice.loanbillapply.LoanBillApplySaveService;
import kd.tmc.cfm.business.validate.loanbillapply.LoanBillApplySaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 借款计划：保存
 */
public class LoanBillApplySaveOp  extends TmcOperationServicePlugIn {

    /**
     * Creates a new save service instance each time it is asked.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new LoanBillApplySaveService();
    }

    /**
     * Wraps the save validator in a one-element array; further save checks would be added as more
     * entries in this array.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{
                new LoanBillApplySaveValidator()
        };
    }
}
