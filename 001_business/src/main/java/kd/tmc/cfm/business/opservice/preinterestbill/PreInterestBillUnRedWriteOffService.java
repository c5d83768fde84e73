/*
 * Undoes red write-offs on accrued-interest bills. For each red write-off record, it loads the
 * bill that record wrote off, moves the bill's written-off amount back into its un-written-off
 * amount, clears the written-off amount and marks the bill as not written off. It then deletes the
 * red write-off records and writes back the last accrual date on the loan contracts named by
 * sourcebillid, using the deposit variant when the entity name calls for it.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.IntBillWriteOffHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 计提利息单-反红冲核销
 **/

public class PreInterestBillUnRedWriteOffService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("writeoffpreintbillid");
        selector.add("sourcebillid");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // 1.修改计提利息单的信息
        // 利息单数据id
        List<Long> preIds=new ArrayList<>(dataEntities.length);
        // 红冲核销记录id
        List<Long> redwriteOffIds=new ArrayList<>(dataEntities.length);
        // A set is used so that a loan contract shared by several records is written back only
        // once.
        Set<Long> loanBillIds=new HashSet<>(0);
        for(DynamicObject redwriteOffPreInt:dataEntities){
            // 利息单数据id
            preIds.add(redwriteOffPreInt.getLong("writeoffpreintbillid"));
            // 红冲核销记录id
            redwriteOffIds.add(redwriteOffPreInt.getLong("id"));

            loanBillIds.add(redwriteOffPreInt.getLong("sourcebillid"));
        }
        // The bills are loaded from the same entity type as the records, taken from the first one.
        String entityName = dataEntities[0].getDynamicObjectType().getName();
        DynamicObject[] preInts = TmcDataServiceHelper.load(entityName, "writeoffamt, nowriteoffamt, actpreinstamt, " +
                "writeoffstatus", new QFilter[] { new QFilter("id", "in",preIds)});
        for(DynamicObject preInt:preInts){
            // nowriteoffamt is replaced, not increased, and it must be copied before writeoffamt
            // is zeroed. Example: writeoffamt 50 leaves nowriteoffamt 50 and writeoffamt 0.
            preInt.set("nowriteoffamt", preInt.get("writeoffamt"));
            preInt.set("writeoffamt", BigDecimal.ZERO);
            preInt.set("writeoffstatus", WriteOffStatusEnum.NO_WRITEOFF.getValue());
        }
        SaveServiceHelper.save(preInts);
        // 2.删除红冲核销记录
        DeleteServiceHelper.delete(dataEntities[0].getDataEntityType(), redwriteOffIds.toArray());
        // 3.反写借款合同的"上次计提利息日期"
        if(BatchIntBillHelper.isDepostPreInt(entityName)) {
        	// Both branches receive the deduplicated loan ids; only the deposit branch is also
        	// given the entity name.
        	IntBillWriteOffHelper.writeBackDepositLastPreIntDate(loanBillIds, entityName);
        } else {
        	IntBillWriteOffHelper.writeBackLastPreIntDate(loanBillIds);
        }
    }
}
