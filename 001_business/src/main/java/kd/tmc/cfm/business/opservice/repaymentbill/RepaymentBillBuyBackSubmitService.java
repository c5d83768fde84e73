/*
 * For repayment bills not marked isbuyback, clears the buyback rows under each loan entry, so a
 * non-buyback bill carries no buyback detail. Bills marked isbuyback pass through unchanged.
 * getSelector adds isbuyback, the loan entries and their buyback rows to the loaded fields.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还款单提交：非回购时清空贷款列表中的回购明细
 *
 */
public class RepaymentBillBuyBackSubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("isbuyback");
        sic.add(String.join(".", "loans", "buyback_entry"));
        sic.add("loans");
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject repayBill : dataEntities) {
            DynamicObjectCollection loans = repayBill.getDynamicObjectCollection("loans");
            if (!repayBill.getBoolean("isbuyback")) {
                for (DynamicObject loan : loans) {
                    // Only loan entries that have buyback rows are reset. Empty collections are
                    // left as they are.
                    if (EmptyUtil.isNoEmpty(loan.getDynamicObjectCollection("buyback_entry"))) {
                        loan.set("buyback_entry", null);
                    }
                }
            }
        }
    }


}
