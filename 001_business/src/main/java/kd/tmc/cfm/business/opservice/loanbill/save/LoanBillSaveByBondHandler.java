/*
 * Maintains the reset condition entry (condition_entry_er) of bond loan bills, entity type
 * cfm_loanbill_bond, on saves other than init and ISC saves. On a perpetual bond update save, it
 * first empties that entry in both the stored bill and the in-memory bill. During processing, it
 * re-sorts the entry by effective date for agreed-interest bills with plus points. Before commit,
 * it reloads each bond bill and either reinserts the reset conditions or, on other saves,
 * auto-fills an empty entry when plus points are set.
 */
package kd.tmc.cfm.business.opservice.loanbill.save;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.fbp.business.opservice.common.chain.AbstractBusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanBillSaveByBondHandler extends AbstractBusinessBatchHandler {
    @Override
    public void doBeforeProcess(DynamicObject[] bizBills, BusinessHandleParam param) {
        LoanBillSaveParam saveParam = (LoanBillSaveParam)param.getInParam();
        this.doBeforeWriteBack(bizBills, saveParam);
    }

    @Override
    public void doProcess(DynamicObject[] bizBills, BusinessHandleParam param) {
        LoanBillSaveParam saveParam = (LoanBillSaveParam)param.getInParam();
        this.dealReorderPlusEntry(bizBills, saveParam);
    }

    @Override
    public void doBeforeCommit(DynamicObject[] bizBills, BusinessHandleParam param) {
        LoanBillSaveParam saveParam = (LoanBillSaveParam)param.getInParam();
        this.doOnBeforeCommit(bizBills, saveParam);
    }

    @Override
    public boolean doFilter(DynamicObject[] bizBills, BusinessHandleParam param) {
        LoanBillSaveParam saveParam = (LoanBillSaveParam) param.getInParam();
        // The handler joins the chain for every save except init and ISC saves; bill type is not
        // checked here, so each step filters bond bills itself with isBond.
        return !saveParam.isByInit() && !saveParam.isFromIsc();
    }

    private boolean isBond(DynamicObject loanBill){
        return StringUtils.equals("cfm_loanbill_bond", loanBill.getDynamicObjectType().getName());
    }

    private void doBeforeWriteBack(DynamicObject[] bizBills, LoanBillSaveParam saveParam){
        // Only a perpetual bond update save (IS_UPDATE_OPERATE = Y) clears anything; other saves
        // leave the entry as entered.
        if (!saveParam.isFromPerpetualBond()) {
            return;
        }
        for (DynamicObject loanBill : bizBills) {
            if(this.isBond(loanBill)){
                // clear the reset condition entry both in the stored bill and in the bill being saved
                DynamicObject bondBill = TmcDataServiceHelper.loadSingle(loanBill.getLong("id"), "cfm_loanbill_bond");
                DynamicObjectCollection condEntry = bondBill.getDynamicObjectCollection("condition_entry_er");
                condEntry.clear();
                // The stored copy is written right away, so the cleared entry is persisted before
                // the current save commits.
                SaveServiceHelper.update(new DynamicObject[]{bondBill});

                DynamicObjectCollection currentCondEntry = loanBill.getDynamicObjectCollection("condition_entry_er");
                // Clearing the in-memory bill as well keeps this save from writing the old rows
                // back over the stored, cleared entry.
                currentCondEntry.clear();
            }
        }
    }

    private void dealReorderPlusEntry(DynamicObject[] bizBills, LoanBillSaveParam saveParam){
        for (DynamicObject data : bizBills) {
            if (this.isBond(data)) {
                if (data.getBoolean("issetpluspoint") && StringUtils.equals(InterestTypeEnum.AGREE.getValue(), data.getString("interesttype"))) {
                    DynamicObjectCollection conditionEntry = data.getDynamicObjectCollection("condition_entry_er");
                    // Rows with no effective date are dropped, and two rows with the same
                    // effective date make Collectors.toMap throw IllegalStateException, failing
                    // the save.
                    Map<Date, BigDecimal> rowMap = conditionEntry.stream()
                            .filter(r -> EmptyUtil.isNoEmpty(r.getDate("effectdate_er")))
                            .collect(
                                    Collectors.toMap(
                                            r -> r.getDate("effectdate_er"),
                                            r -> r.getBigDecimal("pluspoint_er")
                                    ));
                    // The entry is cleared only after the map holds the values; rebuilt rows carry
                    // just the effective date and plus point, so no other column of the old rows
                    // is kept.
                    conditionEntry.clear();
                    // rebuild the rows ordered by effective date
                    TreeSet<Date> treeSet = new TreeSet<>(Date::compareTo);
                    // The map keys are already unique, so the TreeSet only orders them ascending:
                    // rows entered as D3, D1, D2 come back as D1, D2, D3 with their own plus
                    // points.
                    treeSet.addAll(rowMap.keySet());

                    Iterator<Date> iterator = treeSet.iterator();

                    while (iterator.hasNext()) {
                        DynamicObject newRow = conditionEntry.addNew();
                        Date effectDate = iterator.next();
                        newRow.set("effectdate_er", effectDate);
                        newRow.set("pluspoint_er", rowMap.get(effectDate));
                    }

                }
            }
        }
    }

    private void doOnBeforeCommit(DynamicObject[] bizBills, LoanBillSaveParam saveParam) {
        for (DynamicObject loanBill : bizBills) {
            if (this.isBond(loanBill)) {
                doAfterWriteBack(saveParam.isFromPerpetualBond(), loanBill.getLong("id"));
            }
        }
    }

    private void doAfterWriteBack(boolean isNeedExec, Long loanBillId){
        // The bill is reloaded from storage by id, so the branches below act on the persisted bill
        // rather than the in-memory one.
        DynamicObject bondBill = TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill_bond");
        if (isNeedExec) {
            CfmRateAdjustHelper.reInsertResetConditionEntry(bondBill);
        } else {
            // fill the reset condition entry automatically when plus points are set but none were entered
            if (bondBill.getBoolean("issetpluspoint") && EmptyUtil.isEmpty(bondBill.getDynamicObjectCollection("condition_entry_er"))) {
                CfmRateAdjustHelper.autoFillResetConditionEntry(bondBill);
                CfmBillCommonHelper.constomSaveOp(bondBill);
            }
        }
    }
}
