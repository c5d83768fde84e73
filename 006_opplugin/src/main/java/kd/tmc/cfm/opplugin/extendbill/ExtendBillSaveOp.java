/*
 * Supplies both a service and a validator to the inherited operation plug-in by overriding its two
 * factory hooks.
 */
package kd.tmc.cfm.opplugin.extendbill;

import kd.tmc.cfm.business.opservice.extendbill.ExtendBillSaveService;
import kd.tmc.cfm.business.validate.extendbill.ExtendBillSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 合同展期保存
 */
public class ExtendBillSaveOp extends TmcOperationServicePlugIn {

    /**
     * Each call constructs its own service instance.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ExtendBillSaveService();
    }

    /**
     * Each call constructs its own validator too.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ExtendBillSaveValidator();
    }
}
