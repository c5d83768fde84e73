/*
 * Connects a save service and its validator to the inherited operation plug-in via the two
 * overridden factory hooks.
 */
package kd.tmc.cfm.opplugin.bond;

import kd.tmc.cfm.business.opservice.bond.BondBillSaveService;
import kd.tmc.cfm.business.validate.bond.BondBillSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 债券发行保存
 */
public class BondBillSaveOp extends TmcOperationServicePlugIn {

    /**
     * Returns a newly constructed service on each call rather than a shared one.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new BondBillSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BondBillSaveValidator();
    }
}
