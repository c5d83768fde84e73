/*
 * Cancels confirmation of loan bills through LoanBillYkxServiceHelper one bill at a time, and
 * saves a bill only when the helper reports success.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class LoanBillUnConfirmByYkxService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Extends the base selector with the amount, date, interest and confirmstatus fields.
        List<String> selector = super.getSelector();
        selector.add("amount");
        selector.add("bizdate");
        selector.add("expiredate");
        selector.add("settleintmode");
        selector.add("payedintamount");
        selector.add("confirmstatus");
        selector.add("endinstdate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject loanBill : dataEntities) {
            OperationResult opResult = LoanBillYkxServiceHelper.unConfirmLoanBillForYkx(loanBill);
            // A failed cancel leaves that bill unsaved and does not stop the loop.
            if(LoanBillYkxServiceHelper.isSuccess(opResult)) {
                SaveServiceHelper.update(loanBill);
            }
        }
    }
}
