/*
 * Attaches InitBondBillInveStorSaveValidator to the save operation. No business service is
 * supplied here.
 */
package kd.tmc.cfm.opplugin.initbill;

import kd.tmc.cfm.business.validate.initbill.InitBondBillInveStorSaveValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class InitBondBillInveStorSaveOp extends TmcOperationServicePlugIn {

    /**
     * Uses the single-validator hook rather than the array hook.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new InitBondBillInveStorSaveValidator();
    }

}
