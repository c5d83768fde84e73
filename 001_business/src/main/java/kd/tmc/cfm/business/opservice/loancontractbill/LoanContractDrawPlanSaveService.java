/*
 * On save, reorders each contract's drawdown plan rows by planned draw date and renumbers their
 * seq from 1 upward. This keeps the row order and the sequence numbers in line with the dates.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class LoanContractDrawPlanSaveService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // A fresh list, not the base selector, so only the drawdown plan entry fields are loaded.
        List<String> sic = new ArrayList<String>(10);
        sic.add("drawdownplan_entry");
        sic.add("drawdownplan_entry.seq");
        sic.add("drawdownplan_entry.e_plandrawdate");
        sic.add("drawdownplan_entry.e_plandrawamt");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject dataEntity : dataEntities){
            // 排序，保存后重新更新序号
            DynamicObjectCollection planEntrys = dataEntity.getDynamicObjectCollection("drawdownplan_entry");
            // The sort is stable, so rows with the same date keep their relative order. Every row
            // needs an e_plandrawdate, because a null key makes the comparator throw a
            // NullPointerException.
            Collections.sort(planEntrys, Comparator.comparing(o -> o.getDate("e_plandrawdate")));
            // 重新调整排序
            for (int i = 0; i <= planEntrys.size()-1; i++) {
                // Example: rows dated March, January and February become January=1, February=2 and
                // March=3.
                planEntrys.get(i).set("seq",i+1);
            }
        }

    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        // Adds nothing beyond the base class's beforeCommit.
        super.beforeCommit(dataEntities);
    }
}
