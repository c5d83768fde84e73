/*
 * Connects a business service and a validator to the inherited plug-in through the two overridden
 * factory methods.
 */
package kd.tmc.cfm.opplugin.extendbill;

import kd.tmc.cfm.business.opservice.extendbill.ExtendBillSubmitService;
import kd.tmc.cfm.business.validate.extendbill.ExtendBillSubmitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 合同展期提交
 */
public class ExtendBillSubmitOp extends TmcOperationServicePlugIn {

    /**
     * Returns a newly built service rather than a shared one.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ExtendBillSubmitService();
    }

    /**
     * A new validator per call as well.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ExtendBillSubmitValidator();
    }
}
