/*
 * Wires the financing scheme save to its service and validator through the two factory overrides
 * of TmcOperationServicePlugIn.
 */
package kd.tmc.cfm.opplugin.scheme;

import kd.tmc.cfm.business.opservice.scheme.FinancingSchemeSaveService;
import kd.tmc.cfm.business.validate.scheme.FinancingSchemeSaveValitator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 融资方案保存
 */
public class FinancingSchemeSaveOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new FinancingSchemeSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // A new validator is created on each call; nothing is cached.
        return new FinancingSchemeSaveValitator();
    }
}
