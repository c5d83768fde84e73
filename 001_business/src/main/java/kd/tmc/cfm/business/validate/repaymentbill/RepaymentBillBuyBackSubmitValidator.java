/*
 * Checks repayment bills marked isbuyback on submit, in two stages. First, for each bill, each
 * loans row's buyback_entry amounts must add up to that row's e_repayamount. Meanwhile the bill's
 * buy-back amounts are summed into one map keyed "loanBillId,investorEntryId", shared by the whole
 * batch. Then the bond loan bills behind those keys are queried for their investor entries, and
 * amounts already bought back on submitted or audited repayment bills are summed per key. Any key
 * whose batch amount exceeds the investor's e_investamount minus that earlier total puts an error
 * on every batch bill holding that key.
 */
package kd.tmc.cfm.business.validate.repaymentbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RepaymentBillBuyBackSubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * Columns read from cfm_loanbill_bond. Each result row's investor_entry value is used as the
     * investor entry id and is paired with that row's e_investamount.
     */
    private static final String LOAN_BILL_PROPS = String.join(",", "id", "investor_entry",
            String.join(".", "investor_entry", "e_investamount"),
            String.join(".", "investor_entry", "e_investorname"),
            String.join(".", "investor_entry", "e_investorid"));

    /**
     * Columns read from cfm_repaymentbill. Each result row carries a loan bill id with one
     * buy-back entry's investor entry id and amount, and getBondBuyBackAmt sums these per key.
     */
    private static final String REPAY_BILL_PROP = String.join(",", "id", "loans.e_loanbill",
            String.join(".", "loans", "buyback_entry", "e_investentryid"),
            String.join(".", "loans", "buyback_entry", "e_buybackamt"));


    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("buyback_entry");
        selector.add("loans");
        selector.add("isbuyback");
        selector.add(String.join(".", "buyback_entry", "e_investorid"));
        selector.add(String.join(".", "buyback_entry", "e_buybackamt"));
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // 记录债券-投资人维度的回售金额
        Map<String, BigDecimal> investorBuyBackAmtMap = new HashMap<>(16);
        for (ExtendedDataEntity extendedData : dataEntity) {
            // Bills without isbuyback are skipped. They add nothing to the map and never receive a
            // buy-back error.
            if (extendedData.getDataEntity().getBoolean("isbuyback")) {
                // 校验每行还款信息的回售金额之和等于还款金额
                checkBuyBackAmt(extendedData);
                getRepayBuyBackAmt(investorBuyBackAmtMap, extendedData);
            }
        }
        // 校验回售金额不超过投资人的剩余可投资金额
        checkSumBuyBackAmt(dataEntity, investorBuyBackAmtMap);
    }

    /**
     * 校验回售金额是否小于等于投资人的剩余可投资金额
     *
     * @param dataEntity            当前单据
     * @param investorBuyBackAmtMap 当前单据的<债券-投资人, 回售金额> map
     */
    private void checkSumBuyBackAmt(ExtendedDataEntity[] dataEntity, Map<String, BigDecimal> investorBuyBackAmtMap) {
        // With no buy-back entries in the batch, both queries are skipped.
        if (investorBuyBackAmtMap.size() < 1) {
            return;
        }
        Set<Long> bondIds = getBondIds(investorBuyBackAmtMap);
        // Loads the investor entries of each distinct loan bill id taken from the part of the keys
        // before the comma.
        DynamicObjectCollection bondBills = QueryServiceHelper.query(
                "cfm_loanbill_bond",
                LOAN_BILL_PROPS,
                new QFilter[]{new QFilter("id", "in", getBondIds(investorBuyBackAmtMap))});
        // 已提交或已审核还款单中的债券回售金额<债券-投资人, 回售金额>
        Map<String, BigDecimal> bondBuyBackAmt = getBondBuyBackAmt(bondIds);
        // 按债券id分组的投资人分录
        Map<Long, List<DynamicObject>> loanBillDbMap = bondBills.stream()
                .collect(Collectors.groupingBy(d -> d.getLong("id")));
        // Each investor entry's key is rebuilt as "id,investor_entry", the same format
        // getRepayBuyBackAmt uses, so that the batch amounts can be matched.
        for (Map.Entry<Long, List<DynamicObject>> bondBillInvestEntries : loanBillDbMap.entrySet()) {
            for (DynamicObject bondBillInvestEntry : bondBillInvestEntries.getValue()) {
                String key = bondBillInvestEntries.getKey() + "," + bondBillInvestEntry.getString("investor_entry");
                BigDecimal buybackAmt = investorBuyBackAmtMap.get(key);
                if (buybackAmt == null) {
                    // 本次未回售该投资人
                    continue;
                }
                // The earlier total defaults to zero when no submitted or audited bill has bought
                // back from this investor entry.
                BigDecimal allBuybackAmt = bondBuyBackAmt.get(key);
                if (EmptyUtil.isEmpty(allBuybackAmt)) {
                    allBuybackAmt = BigDecimal.ZERO;
                }
                BigDecimal investAmt = bondBillInvestEntry.getBigDecimal(String.join(".", "investor_entry", "e_investamount"));
                // Example: e_investamount 1000, already bought back 300, batch amount 800. The
                // remaining amount is 700, and 800 > 700 raises the error. A batch amount of
                // exactly 700 passes.
                if (buybackAmt.compareTo(investAmt.subtract(allBuybackAmt)) > 0) {
                    // 回售金额必须小于等于投资人的剩余可投资金额。
                    for (ExtendedDataEntity extendedData : dataEntity) {
                        // The error goes on every bill that holds this key, even if that bill's
                        // own share would fit.
                        if (hasBuyBackKey(extendedData, key)) {
                            this.addErrorMessage(extendedData, ResManager.loadKDString("回售金额必须小于等于投资人的剩余可投资金额。", "RepaymentBillBuyBackSubmitValidator_0", "tmc-cfm-business", new Object[0]));
                        }
                    }
                    // The error goes on each bill of the batch that buys back from this investor,
                    // and checking goes on with the other investors.
                    continue;
                }
            }
        }
    }

    /**
     * Whether the bill is a buy-back bill with an entry for the given "bondId,investorEntryId" key.
     */
    private static boolean hasBuyBackKey(ExtendedDataEntity extendedData, String key) {
        // Rebuilds the bill's own map with the same key format, so the match is exact. A bill
        // without isbuyback yields an empty map and false.
        Map<String, BigDecimal> billBuyBackAmtMap = new HashMap<>(16);
        getRepayBuyBackAmt(billBuyBackAmtMap, extendedData);
        return billBuyBackAmtMap.containsKey(key);
    }

    /**
     * 获取本次还款单涉及到的债券id
     *
     * @param investorBuyBackAmtMap 当前单据的<债券-投资人, 回售金额> map
     * @return 债券id集合
     */
    private static Set<Long> getBondIds(Map<String, BigDecimal> investorBuyBackAmtMap) {
        Set<Long> bondIds = new HashSet<>(investorBuyBackAmtMap.size());
        for (Map.Entry<String, BigDecimal> investorBuyBackAmtEntry : investorBuyBackAmtMap.entrySet()) {
            // The first part of "id,entryId" must parse as a long, or Long.valueOf throws
            // NumberFormatException.
            String bondId = investorBuyBackAmtEntry.getKey().split(",")[0];
            bondIds.add(Long.valueOf(bondId));
        }
        return bondIds;
    }

    /**
     * 累计本次还款单的债券-投资人维度回售金额
     *
     * @param investorBuyBackAmtMap 当前单据的<债券-投资人, 回售金额> map
     * @param extendedData          单据
     */
    private static void getRepayBuyBackAmt(Map<String, BigDecimal> investorBuyBackAmtMap, ExtendedDataEntity extendedData) {
        DynamicObject repayBill = extendedData.getDataEntity();
        // The guard is repeated here because hasBuyBackKey calls this method for any bill in the
        // batch.
        if (!repayBill.getBoolean("isbuyback")) {
            // 非回售还款单
            return;
        }
        // 还款信息
        DynamicObjectCollection bondBills = repayBill.getDynamicObjectCollection("loans");
        for (DynamicObject bondBill : bondBills) {
            DynamicObjectCollection buyBackEntries = bondBill.getDynamicObjectCollection("buyback_entry");
            for (DynamicObject buyBackEntry : buyBackEntries) {
                // The loan bill id is read as a string, so it matches the Long id turned into text
                // in checkSumBuyBackAmt and the string read in getBondBuyBackAmt.
                String bondBillId = bondBill.getDynamicObject("e_loanbill").getString("id");
                String key = bondBillId + "," + buyBackEntry.getString("e_investentryid");
                // Entries for the same investor entry add up across rows and bills. Example: 200
                // on one row and 300 on another give 500 for that key.
                if (investorBuyBackAmtMap.containsKey(key)) {
                    investorBuyBackAmtMap.put(key, investorBuyBackAmtMap.get(key).add(buyBackEntry.getBigDecimal("e_buybackamt")));
                } else {
                    investorBuyBackAmtMap.put(key, buyBackEntry.getBigDecimal("e_buybackamt"));
                }
            }
        }
    }

    /**
     * 校验回售金额之和必须等于还款金额
     *
     * @param dataEntity 当前单据行
     */
    private void checkBuyBackAmt(ExtendedDataEntity dataEntity) {
        // Calls the one-bill overload of checkSumBuyBackAmt. It is told apart from the batch
        // overload only by its parameter type.
        checkSumBuyBackAmt(dataEntity);
    }

    /**
     * 获得已经产生的回售金额
     *
     * @param bondId 债券id集合
     * @return <债券-投资人, 回售金额>
     */
    private static Map<String, BigDecimal> getBondBuyBackAmt(Set<Long> bondId) {
        // Only bills that are submitted or audited and reference one of the loan bills count.
        // Bills in any other status add nothing to the earlier total.
        QFilter f = new QFilter("loans.e_loanbill", "in", bondId)
                .and("billstatus", "in", Arrays.asList(BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()));
        DynamicObjectCollection repaymentBills = QueryServiceHelper.query(
                "cfm_repaymentbill",
                REPAY_BILL_PROP,
                new QFilter[]{f});
        // 已提交或已审核还款单中的债券回售金额<债券-投资人, 回售金额>
        Map<String, BigDecimal> investIdAndBkAmtMap = new HashMap<>(16);
        for (DynamicObject repaymentBill : repaymentBills) {
            // Each result row is one buy-back entry, so several rows can share a key and are
            // summed below.
            String key = repaymentBill.getString("loans.e_loanbill") + ","
                    + repaymentBill.getString(String.join(".", "loans", "buyback_entry", "e_investentryid"));
            BigDecimal buybackAmt = repaymentBill.getBigDecimal(String.join(".", "loans", "buyback_entry", "e_buybackamt"));
            if (investIdAndBkAmtMap.containsKey(key)) {
                investIdAndBkAmtMap.put(key, investIdAndBkAmtMap.get(key).add(buybackAmt));
            } else {
                investIdAndBkAmtMap.put(key, buybackAmt);
            }
        }
        return investIdAndBkAmtMap;
    }

    /**
     * 获得当前扩展实体中 loanIdAndBbCols
     *
     * @param repayBill 还款单
     * @return loanIdAndBbCols 放款单id以及回售明细的对应关系 <loanBillId, DynamicObjectCollection>
     */
    private static Map<Long, DynamicObjectCollection> getLoanIdAndBuyBackCols(DynamicObject repayBill) {
        DynamicObjectCollection loans = repayBill.getDynamicObjectCollection("loans");
        Map<Long, DynamicObjectCollection> loanIdAndBbCols = new HashMap<>(16);
        for (DynamicObject loan : loans) {
            DynamicObject loanBill = loan.getDynamicObject("e_loanbill");
            if (EmptyUtil.isNoEmpty(loanBill)) {
                loanIdAndBbCols.put(loanBill.getLong("id"), loan.getDynamicObjectCollection("buyback_entry"));
            }
        }
        return loanIdAndBbCols;
    }

    /**
     * 校验回售金额之和必须等于还款金额
     *
     * @param dataEntity 当前单据行
     */
    private void checkSumBuyBackAmt(ExtendedDataEntity dataEntity) {
        DynamicObject repayBill = dataEntity.getDataEntity();
        DynamicObjectCollection loans = repayBill.getDynamicObjectCollection("loans");
        for (DynamicObject loan : loans) {
            DynamicObjectCollection buyBckEntry = loan.getDynamicObjectCollection("buyback_entry");
            // The sum starts at zero, so a row with no buy-back entries sums to zero and fails
            // unless its repayment amount is zero too.
            BigDecimal sumBuyBackAmt = buyBckEntry.stream()
                    .map(d -> d.getBigDecimal("e_buybackamt"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // compareTo ignores scale, so 100.00 and 100 count as equal, while equals would treat
            // them as different.
            if (sumBuyBackAmt.compareTo(loan.getBigDecimal("e_repayamount")) != 0) {
                // 回售金额之和必须等于还款金额。
                this.addErrorMessage(dataEntity, ResManager.loadKDString("回售金额之和必须等于还款金额。", "RepaymentBillBuyBackSubmitValidator_1", "tmc-cfm-business", new Object[0]));
                // Stops at the first mismatched row, so a bill gets this message at most once.
                return;
            }
        }
    }

}
