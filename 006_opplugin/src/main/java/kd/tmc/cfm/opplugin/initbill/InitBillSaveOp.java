/*
 * Backs the save of opening loan bills with InitBillSaveService and two validators: the save check
 * and the GmEntry check. The GmEntry validator is the same class used by both end-initialisation
 * operations, so its rule is enforced at save time as well.
 */
package kd.tmc.cfm.opplugin.initbill;

import kd.tmc.cfm.business.opservice.initbill.InitBillSaveService;
import kd.tmc.cfm.business.validate.initbill.InitBillForGmEntryValidator;
import kd.tmc.cfm.business.validate.initbill.InitBillSaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * kd.tmc.cfm.opplugin.initbill.InitBillSaveOp
 * 期初借款单保存
 *
 */
public class InitBillSaveOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new InitBillSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        // Returning an array rather than a single validator is what lets both checks be attached.
        // Drop an element and that check no longer runs for save.
        return new AbstractTmcBizOppValidator[]{
                new InitBillSaveValidator(),
                new InitBillForGmEntryValidator()
        };
    }
}
