/*
 * Provides only a validator to the inherited operation plug-in; a fresh instance is created each
 * time it is asked.
 */
package kd.tmc.cfm.opplugin.bd;

import kd.tmc.cfm.business.validate.bd.FinVarietySaveValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 融资品种保存
 */
public class FinVarietySaveOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new FinVarietySaveValidator();
    }
}
