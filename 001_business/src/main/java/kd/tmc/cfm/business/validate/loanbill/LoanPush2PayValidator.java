/*
 * Checks each loan bill before a payment bill is pushed from it: the fields the shared check reads
 * are loaded first, and any message that check returns is recorded against that bill alone.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.helper.PushPayBillVerifyHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description:推付款单校验器
 */
public class LoanPush2PayValidator extends AbstractTmcBizOppValidator {

    @Override
    public Set<String> preparePropertys() {
        // Adds to the parent's field set instead of replacing it, so the fields the base validator
        // selects stay loaded alongside these.
        Set<String> sel = super.preparePropertys();
        sel.add("isrelcash");
        sel.add("isinit");
        sel.add("billstatus");
        sel.add("drawtype");
        sel.add("confirmstatus");
        sel.add("eassrcid");
        sel.add("settleintmode");
        sel.add("payedintamount");
        sel.add("drawamount");
        return sel;
    }
    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject bill = dataEntity.getDataEntity();

            // Both flags are passed as TRUE; a non-empty result is that bill's error, so each bill
            // in the batch passes or fails on its own.
            String error = PushPayBillVerifyHelper.verifyCimInvestLoanBill(bill, Boolean.TRUE, Boolean.TRUE);
            if (EmptyUtil.isNoEmpty(error)) {
                addErrorMessage(dataEntity, error);
            }

        }
    }
}
