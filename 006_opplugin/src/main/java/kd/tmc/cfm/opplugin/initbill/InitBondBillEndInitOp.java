/*
 * Ends initialisation for opening bond bills. It uses InitBondBillendInitService as the business
 * service and three validators. Two of them, the end-init and GmEntry checks, are shared with the
 * loan-bill end-init operation. The bond-limit occupation check is specific to bonds.
 */
package kd.tmc.cfm.opplugin.initbill;

import kd.tmc.cfm.business.opservice.initbill.InitBondBillendInitService;
import kd.tmc.cfm.business.validate.initbill.InitBillEndInitValidator;
import kd.tmc.cfm.business.validate.initbill.InitBillForGmEntryValidator;
import kd.tmc.cfm.business.validate.initbill.InitBillOccupyBondLimitValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * kd.tmc.cfm.opplugin.initbill.InitBondBillEndInitOp
 * 期初债券单结束期初
 */
public class InitBondBillEndInitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new InitBondBillendInitService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // Compared with the loan-bill end-init operation, the only extra element is
        // InitBillOccupyBondLimitValidator. Keep the shared validators in step with that operation
        // when changing either one.
        return new AbstractTmcBizOppValidator[]{
                new InitBillEndInitValidator(),
                new InitBillOccupyBondLimitValidator(),
                new InitBillForGmEntryValidator()
        };
    }
}
