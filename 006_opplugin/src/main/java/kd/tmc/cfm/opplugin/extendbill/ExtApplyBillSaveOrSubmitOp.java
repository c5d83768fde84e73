/*
 * Only the validator hook is overridden, so this operation gets checks from a new validator per
 * call and keeps the inherited service hook.
 */
package kd.tmc.cfm.opplugin.extendbill;

import kd.tmc.cfm.business.validate.extapplybill.ExtApplyBillSaveOrSubmitValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 展期申请单保存、提交
 */
public class ExtApplyBillSaveOrSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ExtApplyBillSaveOrSubmitValidator();
    }
}
