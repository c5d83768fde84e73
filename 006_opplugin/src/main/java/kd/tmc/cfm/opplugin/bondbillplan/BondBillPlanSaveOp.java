/*
 * Configures the bond bill plan save operation with a save service and a validator. Both are
 * created fresh on each call and the class keeps no fields.
 */
package kd.tmc.cfm.opplugin.bondbillplan;

import kd.tmc.cfm.business.opservice.bondbillplan.BondBillPlanSaveService;
import kd.tmc.cfm.business.validate.bondbillplan.BondBillPlanValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 债券出票计划单-保存
 */
public class BondBillPlanSaveOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new BondBillPlanSaveService();
    }

    /**
     * Returns a one-element array rather than overriding the single-validator method; adding a
     * further check means appending to this array.
     */
    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        return new AbstractTmcBizOppValidator[]{new BondBillPlanValidator()};
    }
}
