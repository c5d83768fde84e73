/*
 * The validator hook is the sole override, returning a new validator per call while the service
 * hook stays as inherited.
 */
package kd.tmc.cfm.opplugin.initbill;

import kd.tmc.cfm.business.validate.initbill.InitBondBillSaveValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 债券期初单保存
 */
public class InitBondBillSaveOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new InitBondBillSaveValidator();
    }
}
