/*
 * Before a loan application is saved, this step sorts its repayment plan rows by expected
 * repayment date and its interest plan rows by planned interest date. It then renumbers both lists
 * in that order and fills in each repayment row's outstanding amount.
 */
package kd.tmc.cfm.business.opservice.loanbillapply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class LoanBillApplySaveService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        List<String> selector = new ArrayList<>(8);
        selector.add("repayplan_entry");
        selector.add("exrepaymentdate");
        selector.add("enotrepayamount");
        selector.add("exdrawamount");
        selector.add("erepayamount");
        selector.add("seq");
        selector.add("interest_entry");
        selector.add("interesdate");
        selector.add("interestseq");
        selector.add("seq");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject dataEntity:dataEntities){
            DynamicObjectCollection repayplanEntryDC = dataEntity.getDynamicObjectCollection("repayplan_entry");
            //还款计划总分录根据预计还款日升序排序
            Collections.sort(repayplanEntryDC, Comparator.comparing(o -> o.getDate("exrepaymentdate")));
            // Rows are visited in sorted order, so seq follows the dates. For example, the third
            // row gets seq 3, and a row with 1000 drawn and 300 repaid gets an outstanding amount
            // of 700.
            for(int i = 0; i <= repayplanEntryDC.size()-1; i++){
                DynamicObject repayplanEntry = repayplanEntryDC.get(i);
                BigDecimal exdrawAmount = repayplanEntry.getBigDecimal("exdrawamount");
                BigDecimal erepayAmount = repayplanEntry.getBigDecimal("erepayamount");
                repayplanEntry.set("enotrepayamount", exdrawAmount.subtract(erepayAmount));
                repayplanEntry.set("seq",i+1);
            }
            DynamicObjectCollection instplanEntryDC = dataEntity.getDynamicObjectCollection("interest_entry");
            //利息计划总分录根据计划付息日期升序排序
            Collections.sort(instplanEntryDC, Comparator.comparing(o -> o.getDate("interesdate")));
            // Each interest row gets the same 1-based position in both seq and interestseq, so the
            // two numbers match each other and the date order.
            for(int i = 0; i <= instplanEntryDC.size()-1; i++){
                instplanEntryDC.get(i).set("seq",i+1);
                instplanEntryDC.get(i).set("interestseq",i+1);
            }

        }
    }
}
