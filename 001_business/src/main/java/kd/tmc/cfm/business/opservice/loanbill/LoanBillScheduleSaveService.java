/*
 * Reorders each loan bill's repayment plan rows by expected repayment date, then recomputes every
 * row's outstanding amount and renumbers its sequence; beforeCommit then asks LoanWriteBackHelper
 * to write the repayment plan back for each bill. getSelector names the repayment entry fields
 * loaded for process, so it must grow if process starts using another entry field.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class LoanBillScheduleSaveService  extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> logfield = new ArrayList<>(10);
        logfield.add("repayplan_entry.enotrepayamount");
        logfield.add("repayplan_entry");
        logfield.add("repayplan_entry.exrepaymentdate");
        logfield.add("repayplan_entry.seq");
        logfield.add("repayplan_entry.e_underwriteamount");
        logfield.add("repayplan_entry.e_underwriter");
        logfield.add("repayplan_entry.exdrawamount");
        logfield.add("repayplan_entry.erepayamount");
        logfield.add("repayplan_entry.repaystate");
        return logfield;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject baseDate: dataEntities) {
            DynamicObjectCollection repayplanEntryDC = baseDate.getDynamicObjectCollection("repayplan_entry");
            //以日期为维度冒泡指标
            DynamicObject[] repayPlans = repayplanEntryDC.toArray(new DynamicObject[0]);
            for (int i = 0; i < repayPlans.length - 1; i++)
            {
                for (int j = 0; j < repayPlans.length - i - 1; j++)
                {
                    Date date = repayPlans[j].getDate("exrepaymentdate");
                    Date nextdate = repayPlans[j + 1].getDate("exrepaymentdate");
                    // Every row needs an exrepaymentdate here; equal dates are not swapped, so
                    // rows that share a date keep their relative order. Each swap sets the same
                    // schedule check message on the operation result.
                    if(date.after(nextdate)){
                        operationResult.setMessage(new BizResourceFactory().getBizResource("").getLbSCheduleSaveCheck());
                        DynamicObject temp = repayPlans[j];
                        repayPlans[j] = repayPlans[j + 1];
                        repayPlans[j + 1] = temp;
                    }
                }
            }
            for(int k=0; k < repayPlans.length; k++){
                // Outstanding amount is drawn minus repaid, e.g. 1000 drawn and 300 repaid gives
                // 700.
                repayPlans[k].set("enotrepayamount",repayPlans[k].getBigDecimal("exdrawamount").subtract(repayPlans[k].getBigDecimal("erepayamount")));
                // seq is 1-based and follows the sorted order, so the earliest date gets 1.
                repayPlans[k].set("seq",k+1);
            }
        }
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        super.beforeCommit(dataEntities);
        for(DynamicObject bizBill : dataEntities) {
            Long loanBillId = bizBill.getLong("id");
            // Runs once per bill, after the base class's beforeCommit.
            LoanWriteBackHelper.writeBack(loanBillId, LoanWBTypeEnum.REPAYPLAN);
        }
    }
}
