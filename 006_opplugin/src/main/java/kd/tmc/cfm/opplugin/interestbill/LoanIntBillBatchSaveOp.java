/*
 * Attaches LoanIntBillBatchSaveValidator to batch interest bill save. No business service is
 * supplied here.
 */
package kd.tmc.cfm.opplugin.interestbill;

import kd.tmc.cfm.business.validate.interestbill.LoanIntBillBatchSaveValidator;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * 批量借款结息单-保存
 *
 */
public class LoanIntBillBatchSaveOp extends TmcOperationServicePlugIn {

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new LoanIntBillBatchSaveValidator();
    }
}
