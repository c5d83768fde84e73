/*
 * Overrides only the validator hook, so this operation brings its own checks, from a new validator
 * per call, but no business service.
 */
package kd.tmc.cfm.opplugin.initbill;

import kd.tmc.cfm.business.validate.initbill.InitBillBizInfoTabSaveValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 期初单业务信息页签保存
 */
public class InitBillBizInfoTabSaveOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new InitBillBizInfoTabSaveValidator();
    }
}
