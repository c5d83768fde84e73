/*
 * Binds both a business service and a validator to the inherited operation plug-in through its two
 * factory hooks.
 */
package kd.tmc.cfm.opplugin.initbill;

import kd.tmc.cfm.business.opservice.initbill.InitBillDisEndInitService;
import kd.tmc.cfm.business.validate.initbill.InitBillDisEndInitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 期初单反结束初始化
 */
public class InitBillDisEndInitOp extends TmcOperationServicePlugIn {

    /**
     * A fresh service is returned on every call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new InitBillDisEndInitService();
    }

    /**
     * A fresh validator is returned on every call.
     */
    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new InitBillDisEndInitValidator();
    }
}
