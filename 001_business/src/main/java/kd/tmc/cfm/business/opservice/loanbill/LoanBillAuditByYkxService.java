/*
 * Audits loan bills through `LoanBillYkxServiceHelper`; `process` does nothing and all the work
 * happens in `afterProcess`. Each bill is audited by `auditLoanBillForYkx` and written back with
 * `SaveServiceHelper.update` only when the helper reports success. On rollback each bill goes to
 * `rollbackLoanBillForYkx`.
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

public class LoanBillAuditByYkxService extends AbstractTmcBizOppService {

    private static final Log log = LogFactory.getLog(LoanBillAuditByYkxService.class);

    /**
     * Loads the amount, dates, confirm status and interest entry fields that the helper reads or
     * changes on each loan bill.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("amount");
        sic.add("bizdate");
        sic.add("expiredate");
        sic.add("settleintmode");
        sic.add("confirmstatus");
        sic.add("payedintamount");
        sic.add("endinstdate");
        sic.add("creditortype");
        sic.add("interest_entry.intereststartdate");
        sic.add("interest_entry.interestenddate");
        sic.add("interest_entry.interestdate");
        sic.add("interest_entry.interestbalance");
        sic.add("interest_entry.interestrate");
        sic.add("interest_entry.interestdays");
        sic.add("interest_entry.interestamount");
        sic.add("interest_entry.interestcalamount");
        sic.add("interest_entry.interestway");
        sic.add("interest_entry.floatrate");
        sic.add("interest_entry.floatint");
        sic.add("interest_entry.intenddate");
        sic.add("interest_entry.lasttotalint");
        sic.add("interest_entry.curtotalint");
        sic.add("interest_entry.confirmratedate");
        sic.add("interest_entry.lookdays");
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject loanBill : dataEntities) {
            OperationResult opResult = LoanBillYkxServiceHelper.auditLoanBillForYkx(loanBill);
            if (LoanBillYkxServiceHelper.isSuccess(opResult)) {
                // A bill whose helper result is not a success is not updated; it stays as it was
                // loaded.
                SaveServiceHelper.update(loanBill);
            }
        }
    }

    @Override
    public void afterProcessRollback(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject loanBill : dataEntities) {
            // Applied to every bill in the batch, whether or not its audit succeeded.
            LoanBillYkxServiceHelper.rollbackLoanBillForYkx(loanBill);
        }
    }
}
