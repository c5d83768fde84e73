/*
 * Only the validator hook is overridden, so the checks come from this validator while the service
 * hook stays as inherited.
 */
package kd.tmc.cfm.opplugin.bond;

import kd.tmc.cfm.business.validate.bond.BondBillLimitOccupyValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 债券发行占用注册额度
 */
public class BondBillLimitOccupyOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new BondBillLimitOccupyValidator();
    }
}
