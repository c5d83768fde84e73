/*
 * Reverses audit of loan bills through LoanBillYkxServiceHelper one bill at a time, and saves a
 * bill only when the helper reports success.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class LoanBillUnAuditByYkxService extends AbstractTmcBizOppService {
    private static final Log log = LogFactory.getLog(LoanBillUnAuditByYkxService.class);

    @Override
    public List<String> getSelector() {
        // Adds the amount, date and interest fields on top of the base selector's fields.
        List<String> selector = super.getSelector();

        selector.add("amount");
        selector.add("bizdate");
        selector.add("expiredate");
        selector.add("settleintmode");
        selector.add("payedintamount");
        selector.add("endinstdate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject loanBill : dataEntities) {
            OperationResult opResult = LoanBillYkxServiceHelper.unAuditLoanBillForYkx(loanBill);
            // A failed unaudit leaves that bill unsaved, and the loop moves on to the next bill
            // without stopping.
            if (LoanBillYkxServiceHelper.isSuccess(opResult)) {
                SaveServiceHelper.update(loanBill);
            }
        }
    }
}
