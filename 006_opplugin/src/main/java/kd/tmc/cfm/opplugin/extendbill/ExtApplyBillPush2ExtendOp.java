/*
 * Hands the inherited operation plug-in both a business service and a validator by overriding its
 * two factory hooks.
 */
package kd.tmc.cfm.opplugin.extendbill;

import kd.tmc.cfm.business.opservice.extapplybill.ExtApplyBillPush2ExtendService;
import kd.tmc.cfm.business.validate.extapplybill.ExtApplyBillPush2ExtendValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 展期申请单生成展期单
 */
public class ExtApplyBillPush2ExtendOp extends TmcOperationServicePlugIn {

    /**
     * Builds a new service per call; no instance is cached.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ExtApplyBillPush2ExtendService();
    }

    /**
     * The validator is also created fresh on each call.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ExtApplyBillPush2ExtendValidator();
    }
}
