/*
 * Sorts each loan bill's interest plan rows by interesdate, earliest first, and renumbers seq and
 * interestseq from 1. If any pair of rows was out of order, a check message is set on the
 * operation result. Before commit, an INSTPLAN write-back is triggered for each bill id.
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

public class LoanBillInstPlanSaveService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> sic = new ArrayList<>(10);
        sic.add("interest_entry");
        sic.add("interest_entry.seq");
        sic.add("interest_entry.interestseq");
        sic.add("interest_entry.interesdate");
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        //利息计划排序 根据利息计划日期 从小到大排序 重新生成利息序号升序
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection instplanEntryDC = dataEntity.getDynamicObjectCollection("interest_entry");
            DynamicObject[] instPlans = instplanEntryDC.toArray(new DynamicObject[]{});
            // A bubble sort over the array of rows: after pass i, the i+1 latest dates sit at the
            // end. Only after() causes a swap, so rows with equal dates keep their relative order.
            for (int i = 0; i < instPlans.length - 1; i++) {
                for (int j = 0; j < instPlans.length - i - 1; j++) {
                    Date date = instPlans[j].getDate("interesdate");
                    Date nextdate = instPlans[j + 1].getDate("interesdate");
                    if (date.after(nextdate)) {
                        // The message is set on every swap, so out-of-order input always leaves it
                        // set and already-sorted input never does. For example, dates 3, 1, 2 swap
                        // (3,1) and then (3,2), ending as 1, 2, 3.
                        operationResult.setMessage(new BizResourceFactory().getBizResource("").getLbInstPlanSaveCheck());
                        DynamicObject temp = instPlans[j];
                        instPlans[j] = instPlans[j + 1];
                        instPlans[j + 1] = temp;
                    }
                }
            }
            // Numbers follow the sorted array; for three rows both seq and interestseq become 1,
            // 2, 3 by date.
            for (int k = 0; k < instPlans.length; k++) {
                instPlans[k].set("seq", k+1);
                instPlans[k].set("interestseq", k+1);
            }
        }
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        super.beforeCommit(dataEntities);
        for (DynamicObject dataEntity : dataEntities) {
            // The write-back is keyed by the bill id and runs after the base beforeCommit.
            Long loanBillId = dataEntity.getLong("id");
            LoanWriteBackHelper.writeBack(loanBillId, LoanWBTypeEnum.INSTPLAN);
        }
    }
}
