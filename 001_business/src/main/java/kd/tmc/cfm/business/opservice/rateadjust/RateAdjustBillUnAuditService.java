/*
 * Reverses what an approved rate adjustment bill wrote into loan contracts and draw bills when
 * that bill is unaudited. getSelector names the header and entry fields to load. process groups
 * the flagged entries by draw bill id, loads those draw bills and, for contract-level adjustments,
 * the contracts too. reWriteBackContractLoanBillOp then copies the stored pre-adjustment values
 * back and drops the rate history rows the bill created. Contracts are saved before draw bills,
 * and beforeCommit then rebuilds the repayment plan of each adjusted draw bill through
 * LoanWriteBackHelper.
 */
package kd.tmc.cfm.business.opservice.rateadjust;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.AdjustEleEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.CfmRateAdjustWriteBackHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description:利率调整单反写合同和借款.
 */
public class RateAdjustBillUnAuditService extends AbstractTmcBizOppService {

    /**
     * Lists the header and entry fields to load on each adjust bill before process and
     * beforeCommit run, so a field read by the logic below must also be listed here.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = new ArrayList<>(10);
        sic.add("adjustele");
        sic.add("afterrefrate");
        sic.add("afterrateadjustkey");
        sic.add("afterrateadjustval");
        sic.add("afterratesign");
        sic.add("afterinterestrate");
        sic.add("afterratefloatpoint");
        sic.add("adjusteffectdate");
        sic.add("loancontractbill");
        sic.add("ratefloatpoint");
        sic.add("ratesign");
        sic.add("refrate");
        sic.add("interestrate");
        sic.add("rateadjustkey");
        sic.add("rateadjustval");
        sic.add("isadjusttofloat");
        sic.add("rateadjuststyle");
        sic.add("rateadjustdate");
        sic.add("beforeinteresttype");
        sic.add("settleintmode");
        sic.add("interestsettledplan");
        sic.add("rateresetdays");
        sic.add("issofrrate");
        sic.add("entry");
        sic.add("entry.afterlloanrate");
        sic.add("entry.afterlratesign");
        sic.add("entry.lratefloatpoint");
        sic.add("entry.afterlratefloatpoint");
        sic.add("entry.ldrawbill");
        sic.add("entry.lisadjust");
        sic.add("entry.lratesign");
        sic.add("entry.lloanrate");
        sic.add("entry.lsettleintmode");
        sic.add("entry.linterestsettledplan");
        sic.add("entry.lrateadjustdate");
        sic.add("entry.lissofrrate");
        sic.add("entry.lrefrate");
        sic.add("entry.afterlrefrate");
        sic.add("entry.lrateadjustkey");
        sic.add("entry.lrateadjustval");
        sic.add("entry.afterlrateadjustkey");
        sic.add("entry.afterlrateadjustval");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // All three maps are keyed by draw bill id. If several entries or bills point to the same
        // draw bill, the last one wins, so only one adjustment per draw bill is reverted in a
        // single call.
        Map<Long, DynamicObject> loanIdEntryMap = new HashMap<>(16);
        Map<Long, DynamicObject> loanIdHeadMap = new HashMap<>(16);
        Map<Long, Long> loanIdContractIdMap = new HashMap<>(16);
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entrys) {
                // Only entries flagged lisadjust become draw bills to load and revert. Unflagged
                // entries are skipped here but can still get a contract mapping below.
                if (entry.getBoolean("lisadjust")) {
                    loanIdHeadMap.put(entry.getDynamicObject("ldrawbill").getLong("id"), dataEntity);
                    loanIdEntryMap.put(entry.getDynamicObject("ldrawbill").getLong("id"), entry);
                }
                // For a contract-level adjustment, every entry's draw bill is mapped to the bill's
                // contract, flagged or not.
                if (AdjustEleEnum.ADJUSTCONTRACT.getValue().equals(dataEntity.getString("adjustele"))) {
                    loanIdContractIdMap.put(entry.getDynamicObject("ldrawbill").getLong("id"),
                            dataEntity.getDynamicObject("loancontractbill").getLong("id"));
                }
            }
        }
        // These draw bill objects are changed in place by the rewrite and saved at the end of
        // process.
        DynamicObject[] drawBills = TmcDataServiceHelper.load(loanIdEntryMap.keySet().toArray(), EntityMetadataCache.getDataEntityType("cfm_loanbill"));
        if (EmptyUtil.isNoEmpty(loanIdContractIdMap)) {
            // Contract ids can repeat when several draw bills share one contract.
            DynamicObject[] contractBills = TmcDataServiceHelper.load(loanIdContractIdMap.values().toArray(), EntityMetadataCache.getDataEntityType("cfm_loancontractbill"));
            Map<Long, DynamicObject> loanIdContractMap = new HashMap<>(16);
            for (Map.Entry<Long, Long> entry : loanIdContractIdMap.entrySet()) {
                Long loanId = entry.getKey();
                Long contractId = entry.getValue();
                // Matches each loaded contract to a loan id by primary key. Draw bills on the same
                // contract therefore share one contract object, and all their restored values land
                // on it.
                for (DynamicObject contractBill : contractBills) {
                    if (contractBill.getPkValue().equals(contractId)) {
                        loanIdContractMap.put(loanId, contractBill);
                    }
                }
            }
            // The rewrite has to run before the save, otherwise the contracts would be stored
            // without the restored values.
            this.reWriteBackContractLoanBillOp(loanIdHeadMap, loanIdEntryMap, loanIdContractMap, drawBills);
            SaveServiceHelper.save(loanIdContractMap.values().toArray(new DynamicObject[0]));
        } else {
            // With an empty map, contractBill is null in the rewrite. The fixed-rate contract
            // restore is then skipped and writeBackContractByFloat returns at once.
            this.reWriteBackContractLoanBillOp(loanIdHeadMap, loanIdEntryMap, new HashMap<>(), drawBills);
        }
        // Draw bills are saved in both branches, after any contracts.
        SaveServiceHelper.save(drawBills);
    }

    /**
     * Runs after process, so repayment plans are rebuilt from the restored rates. It uses the same
     * lisadjust filter, so the same draw bills are regenerated.
     */
    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        super.beforeCommit(dataEntities);
        //重新生成调整涉及的借款单的还款计划
        List<Long> loanIds = Arrays.stream(dataEntities).map(o -> o.getDynamicObjectCollection("entry"))
                .flatMap(Collection::stream).filter(o -> o.getBoolean("lisadjust"))
                .map(o -> o.getDynamicObject("ldrawbill").getLong("id")).collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(loanIds)) {
            loanIds.forEach(o -> LoanWriteBackHelper.writeBack(o, LoanWBTypeEnum.REPAYPLAN));
        }
    }


    /**
     * For each loaded draw bill, looks up its adjust header and entry by id and chooses a path.
     * Contract-level bills restore the contract and the loan, while loan-level bills restore only
     * the loan. Fixed and agreed rates restore a single rate, and other types restore the
     * floating-rate fields.
     */
    private void reWriteBackContractLoanBillOp(Map<Long, DynamicObject> loanIdHeadMap, Map<Long, DynamicObject> loanIdEntryMap, Map<Long, DynamicObject> loanIdContractMap, DynamicObject[] drawBills) {
        for (DynamicObject drawBill : drawBills) {
            Long loanId = drawBill.getLong("id");
            DynamicObject adjustHeadInfo = loanIdHeadMap.get(loanId);
            DynamicObject adjustEntryInfo = loanIdEntryMap.get(loanId);
            // The contract comes from the adjust header, not from loanIdContractMap, so its
            // interest type is known even for loan-level adjustments.
            DynamicObject loanContractBill = adjustHeadInfo.getDynamicObject("loancontractbill");
            boolean isAdjustToFloat = adjustHeadInfo.getBoolean("isadjusttofloat");
            String interestType = loanContractBill.getString("interesttype");
            // For bond loan types, the helper derives the interest type from the contract instead
            // of using the stored value.
            interestType = LoanTypeEnum.isBond(drawBill.getString("loantype")) ? CfmRateAdjustWriteBackHelper.reCalInterestType(loanContractBill, interestType) : interestType;
            DynamicObject contractBill = loanIdContractMap.get(loanId);
            // 调整合同
            if (AdjustEleEnum.ADJUSTCONTRACT.getValue().equals(adjustHeadInfo.getString("adjustele"))) {
                //固定或协定利率
                if (InterestTypeEnum.FIXED.getValue().equals(interestType) || InterestTypeEnum.AGREE.getValue().equals(interestType)) {
                    //合同
                    BigDecimal interestRate = adjustHeadInfo.getBigDecimal("interestrate");
                    BigDecimal afterInterestrRate = adjustHeadInfo.getBigDecimal("afterinterestrate");
                    // Restores the old contract rate only when the adjustment changed it. For
                    // example, interestrate 3.5 with afterinterestrate 4.0 puts 3.5 back, while
                    // equal values leave the contract untouched.
                    if (afterInterestrRate.compareTo(interestRate) != 0 && EmptyUtil.isNoEmpty(contractBill)) {
                        contractBill.set("interestrate", interestRate);
                    }
                    //借款
                    writeBackLoanByFixed(adjustEntryInfo, drawBill);
                } else {
                    //合同
                    writeBackContractByFloat(adjustHeadInfo, contractBill, isAdjustToFloat);
                    //借款
                    writeBackLoanByFloat(adjustEntryInfo, drawBill, isAdjustToFloat);

                    // When the adjustment turned a fixed rate into a floating one, undoing it also
                    // restores the interest type. It uses the recorded beforeinteresttype, or
                    // FIXED when that is blank, on both bills, clears adjust style and date on
                    // both, and resets the draw bill's israteadjustbyhand flag.
                    if (isAdjustToFloat) {
                        String beforeInterestType = adjustHeadInfo.getString("beforeinteresttype");
                        beforeInterestType = EmptyUtil.isEmpty(beforeInterestType) ? InterestTypeEnum.FIXED.getValue() : beforeInterestType;
                        contractBill.set("interesttype", beforeInterestType);
                        drawBill.set("interesttype", beforeInterestType);
                        contractBill.set("rateadjuststyle", null);
                        drawBill.set("rateadjuststyle", null);
                        contractBill.set("rateadjustdate", null);
                        drawBill.set("rateadjustdate", null);
                        drawBill.set("israteadjustbyhand", Boolean.FALSE);
                    }
                }
            } else {
                // Loan-level adjustments touch only the draw bill. Passing false here means the
                // floating fields are always restored from their before values and never cleared.
                if (InterestTypeEnum.FIXED.getValue().equals(interestType) || InterestTypeEnum.AGREE.getValue().equals(interestType)) {
                    //借款
                    writeBackLoanByFixed(adjustEntryInfo, drawBill);
                } else {
                    //借款
                    writeBackLoanByFloat(adjustEntryInfo, drawBill, false);
                }
            }
            // Runs for every draw bill, whichever branch was taken above.
            delLoanRateAdjustEntry(adjustHeadInfo, drawBill);
        }
    }


    /**
     * Checks five before/after pairs from the header: sign, float point, cycle type, cycle value
     * and reference rate. A contract field is rewritten to its before value only if the pair
     * differs. When isAdjustToFloat is set, all five are rewritten to null, with 0 for the cycle.
     * For example, ratefloatpoint 0.5 with afterratefloatpoint 1.0 writes 0.5 back.
     */
    private static void writeBackContractByFloat(DynamicObject adjustHeadInfo, DynamicObject contractBill, boolean isAdjustToFloat) {
        if (EmptyUtil.isEmpty(contractBill)) {
            return;
        }
        //合同
        String rateSign = adjustHeadInfo.getString("ratesign");
        String afterRateSign = adjustHeadInfo.getString("afterratesign");
        if (!afterRateSign.equals(rateSign) || isAdjustToFloat) {
            contractBill.set("ratesign", isAdjustToFloat ? null : rateSign);
        }
        BigDecimal rateFloatPoint = adjustHeadInfo.getBigDecimal("ratefloatpoint");
        BigDecimal afterRateFloatPoint = adjustHeadInfo.getBigDecimal("afterratefloatpoint");
        // compareTo ignores scale, so 1.0 against 1.00 counts as unchanged and nothing is written.
        if (afterRateFloatPoint.compareTo(rateFloatPoint) != 0 || isAdjustToFloat) {
            contractBill.set("ratefloatpoint", isAdjustToFloat ? null : rateFloatPoint);
        }
        String rateAdjustKey = adjustHeadInfo.getString("rateadjustkey");
        String afterRateAdjustKey = adjustHeadInfo.getString("afterrateadjustkey");
        if (!afterRateAdjustKey.equals(rateAdjustKey) || isAdjustToFloat) {
            contractBill.set("rateadjustcycletype", isAdjustToFloat ? null : rateAdjustKey);
        }
        BigDecimal rateAdjustVal = adjustHeadInfo.getBigDecimal("rateadjustval");
        BigDecimal afterRateAdjustVal = adjustHeadInfo.getBigDecimal("afterrateadjustval");
        if (afterRateAdjustVal.compareTo(rateAdjustVal) != 0 || isAdjustToFloat) {
            // The cycle is reset to 0 rather than null when undoing a switch to floating.
            contractBill.set("rateadjustcycle", isAdjustToFloat ? Integer.valueOf(0) : rateAdjustVal);
        }
        DynamicObject refRate = adjustHeadInfo.getDynamicObject("refrate");
        DynamicObject afterRefRate = adjustHeadInfo.getDynamicObject("afterrefrate");
        // Reference rates are compared as objects, and the contract receives the primary key of
        // the before reference rate.
        if (!afterRefRate.equals(refRate) || isAdjustToFloat) {
            contractBill.set("referencerate", isAdjustToFloat ? null : refRate.getPkValue());
        }
    }

    /**
     * Applies the same before/after rule as writeBackContractByFloat, but reads the entry's
     * l-prefixed fields and writes to the draw bill. For example, lratesign differing from
     * afterlratesign writes lratesign back to ratesign.
     */
    private static void writeBackLoanByFloat(DynamicObject adjustEntryInfo, DynamicObject drawBill, boolean isAdjustToFloat) {
        //借款
        String lRateSign = adjustEntryInfo.getString("lratesign");
        String afterLRateSign = adjustEntryInfo.getString("afterlratesign");
        if (!afterLRateSign.equals(lRateSign) || isAdjustToFloat) {
            drawBill.set("ratesign", isAdjustToFloat ? null : lRateSign);
        }
        BigDecimal lrateFloatPoint = adjustEntryInfo.getBigDecimal("lratefloatpoint");
        BigDecimal afterLRateFloatPoint = adjustEntryInfo.getBigDecimal("afterlratefloatpoint");
        if (afterLRateFloatPoint.compareTo(lrateFloatPoint) != 0 || isAdjustToFloat) {
            drawBill.set("ratefloatpoint", isAdjustToFloat ? null : lrateFloatPoint);
        }
        String lRateAdjustKey = adjustEntryInfo.getString("lrateadjustkey");
        String afterLRateAdjustKey = adjustEntryInfo.getString("afterlrateadjustkey");
        if (!afterLRateAdjustKey.equals(lRateAdjustKey) || isAdjustToFloat) {
            drawBill.set("rateadjustcycletype", isAdjustToFloat ? null : lRateAdjustKey);
        }
        BigDecimal lRateAdjustVal = adjustEntryInfo.getBigDecimal("lrateadjustval");
        BigDecimal afterLRateAdjustVal = adjustEntryInfo.getBigDecimal("afterlrateadjustval");
        if (afterLRateAdjustVal.compareTo(lRateAdjustVal) != 0 || isAdjustToFloat) {
            drawBill.set("rateadjustcycle", isAdjustToFloat ? Integer.valueOf(0) : lRateAdjustVal);
        }
        DynamicObject lRefRate = adjustEntryInfo.getDynamicObject("lrefrate");
        DynamicObject afterLRefRate = adjustEntryInfo.getDynamicObject("afterlrefrate");
        if (!afterLRefRate.equals(lRefRate) || isAdjustToFloat) {
            drawBill.set("referencerate", isAdjustToFloat ? null : lRefRate.getPkValue());
        }

    }

    /**
     * Removes every ratehistory_entry row whose rh_rateadjno equals this bill's billno, leaving
     * rows written by other adjustment bills in place. The matches are collected into a list first
     * so the collection is not changed while it is being streamed.
     */
    private void delLoanRateAdjustEntry(DynamicObject adjustInfo, DynamicObject drawBill) {
        DynamicObjectCollection rateHistorys = drawBill.getDynamicObjectCollection("ratehistory_entry");
        String billno = adjustInfo.getString("billno");
        List<DynamicObject> delEntryObj = rateHistorys.stream().filter(o -> billno.equals(o.getString("rh_rateadjno"))).collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(delEntryObj)) {
            rateHistorys.removeAll(delEntryObj);
        }
    }

    /**
     * Writes lloanrate back to loanrate only when the adjustment changed it. For example, 3.2
     * before and 3.0 after puts 3.2 back.
     */
    private void writeBackLoanByFixed(DynamicObject adjustEntryInfo, DynamicObject drawBill) {
        BigDecimal lLoanRate = adjustEntryInfo.getBigDecimal("lloanrate");
        BigDecimal afterLLoanRate = adjustEntryInfo.getBigDecimal("afterlloanrate");
        if (afterLLoanRate.compareTo(lLoanRate) != 0) {
            drawBill.set("loanrate", lLoanRate);
        }
        //起息日原始利率=0且现在的利率是0的话 恢复该字段
        if (BigDecimal.ZERO.compareTo(drawBill.getBigDecimal("startloanrate")) == 0 && BigDecimal.ZERO.compareTo(lLoanRate) == 0) {
            // With both the start rate and the restored rate at zero, interestsettledplan is
            // cleared. For repayment ways that isZdyhk accepts, settleintmode is also set to
            // gdpljx.
            if (RepaymentWayEnum.isZdyhk(drawBill.getString("repaymentway"))) {
                drawBill.set("settleintmode", SettleIntModeEnum.gdpljx.getValue());
            }
            drawBill.set("interestsettledplan", null);
        }
    }


}
