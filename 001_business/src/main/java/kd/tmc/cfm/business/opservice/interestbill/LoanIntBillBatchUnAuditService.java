/*
 * Reverses a batch interest bill. It first clears the interest markers that pre-batch bills hold
 * for this batch's bill number. Then, for each entry whose linked interest bill still exists, it
 * backs that bill out of its current status and deletes it. Finally it blanks the entry's bill
 * number, bill id and status. The target entity for these operations comes from BatchIntBillHelper
 * using the batch's datasource.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 批量利息单反审核
 */
public class LoanIntBillBatchUnAuditService extends AbstractTmcBizOppService{
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("intbillid");
        selector.add("loanbillid");
        selector.add("interestamt");
        selector.add("intdetailnum");
        selector.add("intcomment");
        selector.add("datasource");
        selector.add("status");
        selector.add("loantype");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException{
        for (DynamicObject batchIntBill : dataEntities) {
            // Runs before the entries are processed, so pre-batch markers are cleared for every
            // batch bill passed in.
            dealBatchPreBill(batchIntBill);
            String dataSource = batchIntBill.getString("datasource");
            String entityName = BatchIntBillHelper.getBatchIntBotpPair(dataSource).getRight();
            DynamicObjectCollection batchEntryIntBills = batchIntBill.getDynamicObjectCollection("entry");
            for (DynamicObject batchIntEntry : batchEntryIntBills) {
                Long id = batchIntEntry.getLong("intbillid");
                // The existence check and status load use cfm_interestbill, while the unaudit,
                // unsubmit and delete calls use the entity name derived from the datasource.
                if (EmptyUtil.isNoEmpty(id) && TmcDataServiceHelper.exists(id, "cfm_interestbill")) {
                    DynamicObject intBill = TmcDataServiceHelper.loadSingle(id, "cfm_interestbill", "id,billstatus");
                    String billStatus = intBill.getString("billstatus");
                    // The status is read once. An audited bill is unaudited and then deleted
                    // directly, and a submitted bill is unsubmitted and then deleted; a bill in
                    // any other status is just deleted.
                    if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
                        //反审核
                        TmcOperateServiceHelper.execOperate("unaudit", entityName, new Object[]{id}, OperateOption.create());
                    }
                    if (BillStatusEnum.SUBMIT.getValue().equals(billStatus)) {
                        //撤销提交
                        TmcOperateServiceHelper.execOperate("unsubmit", entityName, new Object[]{id}, OperateOption.create());
                    }
                    // 删除
                    TmcOperateServiceHelper.execOperate("delete", entityName, new Object[]{id}, OperateOption.create());
                }

                // These fields are reset even when no interest bill was found, so entries whose
                // bill was already removed also go back to blank.
                batchIntEntry.set("intdetailnum", null);
                batchIntEntry.set("intbillid", null);
                batchIntEntry.set("status", "");
            }
        }
    }

    /**
     * 清除预提批量单中关联当前批量单的计息标记
     * @param batchIntBill
     */
    private void dealBatchPreBill(DynamicObject batchIntBill) {
        String billno = batchIntBill.getString("billno");
        // The filter matches pre-batch bills with at least one entry set to this bill number. Such
        // a bill can also hold entries for other batches, which is why each entry is checked again
        // below.
        QFilter filter =new QFilter("entry.intsetnum", "=",billno);
        DynamicObject[] prebatchIntBills= TmcDataServiceHelper.load("ifm_intbill_batch_pre",
                "id,entry,entry.intbillid,entry.isinterest,entry.intsetnum",filter.toArray());
        for(DynamicObject prebatchIntBill: prebatchIntBills){
            for(DynamicObject entry:prebatchIntBill.getDynamicObjectCollection("entry")){
                if(Objects.equals(entry.getString("intsetnum"), billno)){
                    entry.set("isinterest",false);
                    entry.set("intsetnum",null);
                }
            }
        }
        // Saves only when at least one pre-batch bill was loaded, so a batch with no linked
        // pre-batch entries does no write.
        if(EmptyUtil.isNoEmpty(prebatchIntBills)) {
            TmcDataServiceHelper.save(prebatchIntBills);
        }
    }

}
