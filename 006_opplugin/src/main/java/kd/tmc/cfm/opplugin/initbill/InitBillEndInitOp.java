/*
 * Supplies the end-of-initialisation operation with InitBillendInitService as its business service
 * and two validators. The validators come through the array hook, so both checks are attached to
 * the same operation alongside the service.
 */
package kd.tmc.cfm.opplugin.initbill;

import kd.tmc.cfm.business.opservice.initbill.InitBillendInitService;
import kd.tmc.cfm.business.validate.initbill.InitBillEndInitValidator;
import kd.tmc.cfm.business.validate.initbill.InitBillForGmEntryValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * kd.tmc.cfm.opplugin.initbill.InitBillEndInitOp
 * 期初借款单结束期初
 *
 */
public class InitBillEndInitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new InitBillendInitService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // The array holds the end-init check and the GmEntry check. To add a condition for ending
        // initialisation, add another element here.
        return new AbstractTmcBizOppValidator[]{
                new InitBillEndInitValidator(),
                new InitBillForGmEntryValidator()
        };
    }
}
