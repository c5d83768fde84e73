/*
 * Applies draw applications to draw bills, by either updating or writing back. Both paths then run
 * loanWriteBack on the same applications, always passing true.
 */
package kd.tmc.cfm.business.service.loanbillapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.business.helper.LoanBillApplyHelper;

public class LoanBillApplyService implements ILoanBillApplyService {
    @Override
    public void updateLoanBill(DynamicObject[] loanBillApplies) {
        LoanBillApplyHelper.updateLoanBill(loanBillApplies, true);
        LoanBillApplyHelper.loanWriteBack(loanBillApplies, true);
    }

    @Override
    public void writeBackLoanBill(DynamicObject[] loanBillApplies) {
        LoanBillApplyHelper.writeBackLoanBill(loanBillApplies, true);
        LoanBillApplyHelper.loanWriteBack(loanBillApplies, true);
    }
}
