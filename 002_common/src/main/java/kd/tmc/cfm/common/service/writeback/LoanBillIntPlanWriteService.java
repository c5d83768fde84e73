/*
 * Rebuilds a loan bill's interest plan rows and resets the interest totals on the bill and on its
 * contract. doFiter decides whether a write-back runs at all. doWrite then takes the manual path
 * when the bill keeps a hand-made plan, or otherwise the automatic path, which rebuilds the plan
 * from InterestCalcHelper results. Both paths turn confirmed interest bills into paid rows
 * (intstate 1) in interest_entry and renumber the rows by date. They then set the bill's paid and
 * unpaid amounts and recompute the contract totals from the other loan bills plus this one.
 */
package kd.tmc.cfm.common.service.writeback;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.RepayStateEnum;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.op.interestbill.InterestBillDAOHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.model.interest.IntBillDetailExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class LoanBillIntPlanWriteService extends AbstractLoanBillWriteService {
    private static final Log logger = LogFactory.getLog(LoanBillIntPlanWriteService.class);

    /**
     * Financial lease bills without a hand-made plan are left untouched. For all other bills the
     * contract bill is fetched first, because both paths end by updating its interest totals.
     */
    @Override
    public void doWrite(DynamicObject loanBill, LoanWriteParam param) {
        final DynamicObject contractBill = getContractBill(loanBill);
        if (loanBill.getBoolean("handinstplan")) {
            logger.info("非免息,手工付息计划,loanBill计算和反写利息相关的信息");
            doWriteByHand(loanBill, contractBill);
        } else if (!LoanTypeEnum.isFinLease(loanBill.getString("loantype"))) {
            logger.info("非免息,非手工付息计划,loanBill计算和反写利息相关的信息");
            // When isIntPlanEmpty holds, the method returns before any calculation, so the bill
            // keeps its current interest rows and totals and the contract is not touched.
            if (isIntPlanEmpty(loanBill)) return;

            doWriteByAuto(loanBill, contractBill, param.getLoanWBType());
        }
    }

    /**
     * Free-rate bills always return false. Otherwise a loan re-save always passes. Any other
     * write-back passes only when its type is not PREINTEREST and the product factory is absent or
     * has iscallint set. Example: a PREINTEREST write-back that is not a re-save returns false
     * even with iscallint true.
     */
    @Override
    public boolean doFiter(DynamicObject loanBill, LoanWriteParam param) {

        if (isFreeRate(loanBill)) {
            return false;
        }

        DynamicObject productFactory = loanBill.getDynamicObject("productfactory");
        boolean isCallInt = EmptyUtil.isEmpty(productFactory) || productFactory.getBoolean("iscallint");

        return param.isReSaveLoan()
                || (LoanWBTypeEnum.PREINTEREST != param.getLoanWBType() && isCallInt);
    }

    /**
     * The paid rows end up carrying exactly the bills' convertintamt, so the plan total minus the
     * paid amount equals the sum of the unpaid rows. Example: rows totalling 300, of which paid
     * rows total 120, give calculaterateamount 180 and payinterestamount 120.
     */
    private void doWriteByHand(DynamicObject loanBill, DynamicObject contractBill) {
        DynamicObjectCollection intPlans = loanBill.getDynamicObjectCollection("interest_entry");

        // The same array feeds the row rebuild and the paid total below, so the two figures stay
        // in step.
        DynamicObject[] interestBills = InterestBillDAOHelper.getComfirmInterestBills(loanBill.getLong("id"), false, true);
        updateIntPlanByHand(loanBill, intPlans, interestBills);

        BigDecimal totalIntPlanAmts = intPlans.stream().map(o -> o.getBigDecimal("interestcalamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal yetPayInstAmts = Arrays.stream(interestBills).map(o -> o.getBigDecimal("convertintamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal afterTotalIntPlanAmts = totalIntPlanAmts.subtract(yetPayInstAmts);

        loanBill.set("calculaterateamount", afterTotalIntPlanAmts);
        loanBill.set("payinterestamount", yetPayInstAmts);

        //同步合同数据
        loanContractBillWriteBack(loanBill, contractBill);
    }

    /**
     * The list half of the callIntPlan result becomes the new calculated rows. After this method
     * returns, the interest_entry rows, the bill's two interest totals and the contract totals
     * have all been replaced.
     */
    private void doWriteByAuto(DynamicObject loanBill, DynamicObject contractBill, LoanWBTypeEnum loanWBTypeEnum) {
        String repayWay = loanBill.getString("repaymentway");

        Pair<BigDecimal, List<IntBillExtInfo>> intBills = InterestCalcHelper.callIntPlan(loanBill);

        // 还款计划反写且等额本息，贷款流水还款计划反写实还本金
        if (LoanWBTypeEnum.REPAYPLAN == loanWBTypeEnum && RepaymentWayEnum.isDebx(repayWay)) {
            // Runs only for REPAYPLAN write-backs whose repayment way RepaymentWayEnum.isDebx
            // accepts. Other write-back types leave repayplan_entry unchanged.
            DEBXRepayPlanWriteBack(loanBill, intBills.getValue());
        }

        //1、贷款流水计算利息反写更新利息计划、付息方式、付息日期、计提期间字段值等；
        loanBillWriteBack(intBills, loanBill, true);

        //2、合同流水计算利息反写更新已支付利息、未支付利息字段
        loanContractBillWriteBack(loanBill, contractBill);
    }

    /**
     * 等额本息的情况下还款计划中的实还本金
     *
     * @param loanBill  贷款流水
     * @param intBills  计息结果
     */
    private void DEBXRepayPlanWriteBack(DynamicObject loanBill, List<IntBillExtInfo> intBills) {
        // For each repay plan row, every calculated bill whose bizDate equals the row's
        // exrepaymentdate writes its first detail's principle into both amounts. If several bills
        // share that date, the last one wins. Rows with no matching date keep their values, and
        // get(0) expects each matching bill to have at least one detail.
        for (DynamicObject repayPlan : loanBill.getDynamicObjectCollection("repayplan_entry")) {
            for (IntBillInfo intBill : intBills) {
                if (intBill.getBizDate().equals(repayPlan.getDate("exrepaymentdate"))) {  // 付息日与还款计划中的计划还款日一致,反写本金给还款计划中的实还本金
                    BigDecimal principle = intBill.getDetails().get(0).getPrinciple();
                    repayPlan.set("exdrawamount",  principle); 	          // 实还本金
                    repayPlan.set("enotrepayamount",  principle); 	      // 预计未还本金
                }
            }
        }
    }

    /**
     * 反写利息计划及计提利息
     *
     * @param interestCals       计息结果
     * @param loanBill           贷款流水
     * @param isUpdateCalInstAmt 是否更新已付及未付利息金额
     */
    public void loanBillWriteBack(
            Pair<BigDecimal, List<IntBillExtInfo>> interestCals,
            DynamicObject loanBill, boolean isUpdateCalInstAmt) {
        // The rows are rebuilt in order: remember the old rows by date, clear the collection, add
        // paid rows, add the calculated rows that do not fall on a paid date, then sort and
        // renumber.
        DynamicObjectCollection interestEntryDC = loanBill.getDynamicObjectCollection("interest_entry");
        //已经付息日期集合
        Map<Date, DynamicObject> intDateEntryDMap = interestEntryDC.stream().collect(Collectors.toMap(i -> i.getDate("interesdate"), i -> i, (i1, i2) -> i1));
        // Old rows are marked unpaid before clearing, so in the map they only carry their
        // intaccount over to a recalculated row with the same date. Paid rows added next replace
        // them at their dates. On duplicate dates the first old row is kept.
        intDateEntryDMap.values().forEach(e -> e.set("intstate", 0));
        // Clearing removes the old rows from the bill, but the map still refers to them.
        interestEntryDC.clear();
        // Paid rows must be in the map before calculated rows are added; otherwise a date that is
        // already paid would be added again as unpaid.
        addIntBillEntryByPayedIntBill(loanBill, interestEntryDC, intDateEntryDMap);
        addIntBillEntryByCalculate(interestCals.getValue(), interestEntryDC, loanBill, intDateEntryDMap);
        updateIntPlansReq(interestEntryDC);

        // Both totals are read from the rebuilt rows. Rows that RepayStateEnum.isPayed accepts go
        // to payinterestamount, and all others go to calculaterateamount.
        if (isUpdateCalInstAmt) {
            DynamicObjectCollection interestEntrys = loanBill.getDynamicObjectCollection("interest_entry");
            BigDecimal loanBillPayInt = interestEntrys.stream().filter(i -> RepayStateEnum.isPayed(i.getString("intstate"))).map(i -> i.getBigDecimal("interestcalamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
            loanBill.set("payinterestamount", loanBillPayInt);
            BigDecimal loanBillUnPayInt = interestEntrys.stream().filter(i -> !RepayStateEnum.isPayed(i.getString("intstate"))).map(i -> i.getBigDecimal("interestcalamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
            loanBill.set("calculaterateamount", loanBillUnPayInt);
        }
    }

    /**
     * 设置计息利息子单据
     *
     * @param loanBill         贷款流水
     * @param interestEntryDC  利息计划分录
     * @param intDateEntryDMap 付息日与利息计划分录的映射
     */
    private void addIntBillEntryByPayedIntBill(DynamicObject loanBill,
                                               DynamicObjectCollection interestEntryDC,
                                               Map<Date, DynamicObject> intDateEntryDMap) {
        // An empty result leaves the collection as cleared. Otherwise each confirmed bill becomes
        // one paid row numbered i+1 in array order. These numbers are provisional, because
        // updateIntPlansReq renumbers all rows afterwards.
        DynamicObject[] payedIntBills = InterestBillDAOHelper.getComfirmInterestBills(loanBill.getLong("id"), true, true);
        logger.info("提款单[{}]已付利息记录数:{}", loanBill.getString("billno"), payedIntBills.length);
        if (EmptyUtil.isEmpty(payedIntBills)) return;

        final int size = payedIntBills.length - 1;
        for (int i = 0; i <= size; i++) {
            final DynamicObject payedIntBill = payedIntBills[i];
            // Putting the new row under its date replaces the old unpaid row for that date, so
            // addIntBillEntryByCalculate later skips that date.
            DynamicObject intEntry = addLoanBillIntPlanByPayedInt(loanBill, interestEntryDC, payedIntBill, i + 1);
            //填充前期已经支付的利息计票
            intDateEntryDMap.put(intEntry.getDate("interesdate"), intEntry);
        }
    }


    /**
     * 设置计息利息子单据
     *
     * @param intBills         计息结果
     * @param interestEntryDC  利息计划分录
     * @param loanBill         贷款流水
     * @param intDateEntryDMap 付息日与利息计划分录的映射
     */
    private void addIntBillEntryByCalculate(
            List<IntBillExtInfo> intBills,
            DynamicObjectCollection interestEntryDC,
            DynamicObject loanBill,
            Map<Date, DynamicObject> intDateEntryDMap) {
        // accountbank is the fallback interest account for calculated rows.
        DynamicObject accountBank = loanBill.getDynamicObject("accountbank");
        String intWay = getIntWay(loanBill);
        final boolean isYkx = LoanBillHelper.isYkx(loanBill);
        // Numbering starts at 1 for bills that isHkfx accepts and after the paid rows for all
        // others. Skipped periods leave gaps, which the final updateIntPlansReq closes.
        int startSeq = isHkfx(loanBill) ? 1 : interestEntryDC.size() + 1;
        // Sorts the caller's list in place by begin date, so the Ykx checks below see the periods
        // in time order.
        intBills.sort(Comparator.comparing(IntBillInfo::getBeginDate));
        final int size = intBills.size();
        for (int i = 0; i < size; i++) {
            IntBillExtInfo intBill = intBills.get(i);
            Date interestDate = intBill.getBizDate();
            //判断是否已经填充过
            DynamicObject exsitEntry = intDateEntryDMap.get(interestDate);
            // A period whose bizDate already has a paid row is dropped, so a paid period never
            // appears twice. Old unpaid rows at that date (intstate 0) do not block it.
            if (exsitEntry != null && exsitEntry.getInt("intstate") == 1) {
                //已经缓存过
                continue;
            }
            Date beginDate = intBill.getBeginDate();
            String planIntWay = intWay;
            // For Ykx bills, when no row exists yet, the first period is dated on the bill's
            // bizdate and typed PREPAYINT. Otherwise a period that begins on the last row's
            // interest date is skipped. Example: last row dated 21 Mar, next period begins 21 Mar,
            // so it is not added.
            if (isYkx) {
                if (interestEntryDC.isEmpty()) {
                    interestDate = loanBill.getDate("bizdate");
                    planIntWay = InterestbillctgEnum.PREPAYINT.getValue();
                } else {
                    Date intDate = interestEntryDC.get(interestEntryDC.size() - 1).getDate("interesdate");
                    if (beginDate.equals(intDate))//最后一个付利息日
                        continue;
                }
            }
            List<IntBillDetailExtInfo> details = intBill.getExtDetails();
            DynamicObject interestEntryDO = interestEntryDC.addNew();
            final BigDecimal interestAmount = intBill.getAmount();
            int seq = startSeq + i;
            interestEntryDO.set("seq", seq);
            interestEntryDO.set("interestseq", seq);
            interestEntryDO.set("interesdate", interestDate);
            interestEntryDO.set("interestcalamount", interestAmount);
            interestEntryDO.set("intway", planIntWay);
            interestEntryDO.set("intstartdate", beginDate);
            interestEntryDO.set("intenddate", intBill.getEndDate());
            interestEntryDO.set("intstate", 0);
            // The interest account comes from the old row at the same date when that row had one,
            // and from accountbank otherwise, so an account chosen earlier survives recalculation.
            DynamicObject intAccount = (exsitEntry != null ? (exsitEntry.getDynamicObject("intaccount") != null ? exsitEntry.getDynamicObject("intaccount") : accountBank) : accountBank);
            interestEntryDO.set("intaccount", intAccount);

            DynamicObjectCollection interestSubEntryDC = interestEntryDO.getDynamicObjectCollection("interest_subentry");
            interestSubEntryDC.clear();
            for (IntBillDetailExtInfo detail : details) {
                DynamicObject interestSubEntryDO = interestSubEntryDC.addNew();
                interestSubEntryDO.set("seq", detail.getSeq());
                interestSubEntryDO.set("intereststartdate", detail.getBeginDate());
                interestSubEntryDO.set("interestenddate", detail.getEndDate());
                interestSubEntryDO.set("interestdate", detail.getDays());
                interestSubEntryDO.set("interestbalance", detail.getPrinciple());
                interestSubEntryDO.set("interestrate", detail.getRate());
                interestSubEntryDO.set("interestdays", detail.getBasisDay());
                interestSubEntryDO.set("interestamount", detail.getAmount());
                interestSubEntryDO.set("interestway", detail.getIntType().getValue());
                interestSubEntryDO.set("floatrate", detail.getFloatRate());
                // The benchmark rate is derived as the total rate minus the float rate, e.g. 4.35
                // − 0.50 = 3.85.
                interestSubEntryDO.set("benchmarkrate", detail.getRate().subtract(detail.getFloatRate()));
                interestSubEntryDO.set("floatint", detail.getFloatInt());
                interestSubEntryDO.set("benchmarkint", detail.getBenchmarkInt());
                interestSubEntryDO.set("lasttotalint", detail.getLastTotalInt());
                interestSubEntryDO.set("curtotalint", detail.getCurTotalInt());
                interestSubEntryDO.set("confirmratedate", detail.getBeginConfirmDate());
                interestSubEntryDO.set("lookdays", detail.getConfirmDays());
            }
        }
    }

    /**
     * Returns PAYPRINANDINTE for bills that isHkfx accepts and PAYINTERST for all others.
     */
    private String getIntWay(DynamicObject loanBill) {
        return isHkfx(loanBill) ? InterestbillctgEnum.PAYPRINANDINTE.getValue() : InterestbillctgEnum.PAYINTERST.getValue();
    }

    private boolean isHkfx(DynamicObject loanBill) {
        String repayWay = loanBill.getString("repaymentway");
        return RepaymentWayEnum.isHbfx(repayWay);
    }

    /**
     * Each contract total is the interest of the contract's other loan bills plus this bill's own
     * amount scaled by convertrate. Example: other bills paid 100 and this bill's paid rows total
     * 50 at convertrate 7, giving payinterestamount 100 + 350 = 450.
     */
    private void loanContractBillWriteBack(DynamicObject loanBill, DynamicObject contractBill) {
        BigDecimal convertRate = loanBill.getBigDecimal("convertrate");
        // A zero or negative convertrate is replaced by 1, so this bill's amounts are then added
        // unscaled.
        convertRate = convertRate.compareTo(BigDecimal.ZERO) > 0 ? convertRate : BigDecimal.ONE;
        // This bill is excluded by id so that its stored values are not counted alongside the
        // freshly computed ones.
        List<Long> excludeLoanBillIds = Collections.singletonList(loanBill.getLong("id"));
        BigDecimal payayInterest = LoanBillDAOHelper.getPayIntByContractId(contractBill.getLong("id"), excludeLoanBillIds);
        BigDecimal unPayInterest = LoanBillDAOHelper.getUnPayIntByContractId(contractBill.getLong("id"), excludeLoanBillIds);

        BigDecimal loanBillPayInt = BigDecimal.ZERO;
        BigDecimal loanBillUnPayInt = BigDecimal.ZERO;
        // Only an audited bill adds its own rows. For any other status its share is zero, and the
        // contract reflects only the other bills.
        if (BillStatusEnum.isAudit(loanBill.getString("billstatus"))) {
            DynamicObjectCollection interestEntrys = loanBill.getDynamicObjectCollection("interest_entry");
            loanBillPayInt = interestEntrys.stream().filter(i -> RepayStateEnum.isPayed(i.getString("intstate"))).map(i -> i.getBigDecimal("interestcalamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
            loanBillUnPayInt = interestEntrys.stream().filter(i -> !RepayStateEnum.isPayed(i.getString("intstate"))).map(i -> i.getBigDecimal("interestcalamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        contractBill.set("payinterestamount", payayInterest.add(loanBillPayInt.multiply(convertRate)));
        contractBill.set("notpayinterestamount", unPayInterest.add(loanBillUnPayInt.multiply(convertRate)));
    }


    /**
     * Drops the old paid rows and adds one paid row per confirmed interest bill. It then removes
     * unpaid rows dated on a paid date or on or before the latest paid date, and renumbers what
     * remains.
     */
    private void updateIntPlanByHand(DynamicObject loanBill, DynamicObjectCollection intPlans, DynamicObject[] interestBills) {
        // Grouping by bizdate in a TreeMap gives date lookups and, through lastKey, the latest
        // paid date.
        TreeMap<Date, List<DynamicObject>> interestBillMap =
                new TreeMap<>(Arrays.stream(interestBills).collect(Collectors.groupingBy(p -> p.getDate("bizdate"))));

        //移除已付利息计划
        for (int i = intPlans.size() - 1; i >= 0; i--) {
            DynamicObject intPlan = intPlans.get(i);
            // intstate is compared as the string "1" here. The loop runs backwards so that
            // removing a row does not shift rows not yet visited.
            if ("1".equals(intPlan.getString("intstate"))) {
                intPlans.remove(i);
            }
        }

        for (DynamicObject interestBill : interestBills) {
            // Rows are added with seq 0, and updateIntPlansReq assigns the real numbers.
            addLoanBillIntPlanByPayedInt(loanBill, intPlans, interestBill, 0);
        }

        //获取最大付息日
        Date maxPayedIntDate = interestBillMap.isEmpty() ? null : interestBillMap.lastKey();

        //逆循环去重
        for (int i = intPlans.size() - 1; i >= 0; i--) {
            // The loop again runs backwards because rows are removed. intState is read before the
            // reset below, so a row reset to 0 in this pass is not removed in the same pass.
            DynamicObject intPlan = intPlans.get(i);
            Date interesDate = intPlan.getDate("interesdate");
            int intState = intPlan.getInt("intstate");
            boolean isPayed = interestBillMap.containsKey(interesDate);
            if (intState == 1 && !isPayed) {
                intPlan.set("intstate", 0);
            }

            // Holds when the row's date is on or before the latest paid date. Example: bills paid
            // on 21 Mar and 21 Jun with unpaid rows on 21 Mar, 1 May and 21 Sep; the first two
            // rows are removed and 21 Sep stays.
            boolean isAfter = maxPayedIntDate != null && maxPayedIntDate.compareTo(interesDate) >= 0;
            if (intState == 0 && (isPayed || isAfter)) {
                //未付 + 已付利息日
                intPlans.remove(i);
            }
        }

        //更新序号
        updateIntPlansReq(intPlans);
    }

    /**
     * Copies the bill's date, convertintamt, period and instbillctg into a new paid row. The
     * account is instbankacct, or the loan's accountbank when that is absent. Each entry in the
     * bill's entrys becomes one sub-row, numbered from 1.
     */
    private DynamicObject addLoanBillIntPlanByPayedInt(DynamicObject loanBill, DynamicObjectCollection interestEntryDC,
                                                       DynamicObject payedIntBill, int entryReq) {
        DynamicObject intEntry = interestEntryDC.addNew();
        DynamicObjectCollection entrys = payedIntBill.getDynamicObjectCollection("entrys");
        intEntry.set("seq", entryReq);
        intEntry.set("interestseq", entryReq);
        intEntry.set("interesdate", payedIntBill.getDate("bizdate"));
        intEntry.set("interestcalamount", payedIntBill.getBigDecimal("convertintamt"));

        DynamicObject intAccount = payedIntBill.getDynamicObject("instbankacct");
        intAccount = intAccount == null ? loanBill.getDynamicObject("accountbank") : intAccount;
        intEntry.set("intaccount", intAccount);
        intEntry.set("intstartdate", payedIntBill.getDate("startinstdate"));
        intEntry.set("intenddate", payedIntBill.getDate("endinstdate"));
        intEntry.set("intway", payedIntBill.getString("instbillctg"));
        intEntry.set("intstate", 1);

        DynamicObjectCollection interestSubEntryDC = intEntry.getDynamicObjectCollection("interest_subentry");
        interestSubEntryDC.clear();
        int req = 0;
        for (DynamicObject entry : entrys) {
            DynamicObject interestSubEntryDO = interestSubEntryDC.addNew();

            req++;
            interestSubEntryDO.set("seq", req);
            interestSubEntryDO.set("intereststartdate", entry.getDate("inststartdate"));
            interestSubEntryDO.set("interestenddate", entry.getDate("instenddate"));
            interestSubEntryDO.set("interestdate", entry.getInt("instdays"));
            interestSubEntryDO.set("interestbalance", entry.getBigDecimal("instprincipalamt"));
            interestSubEntryDO.set("interestrate", entry.getBigDecimal("rate"));
            interestSubEntryDO.set("interestdays", entry.getInt("ratetrandays"));
            interestSubEntryDO.set("interestamount", entry.getBigDecimal("instamt"));
            interestSubEntryDO.set("interestway", entry.getString("instctg"));
            interestSubEntryDO.set("floatint", entry.getBigDecimal("floatint"));
            interestSubEntryDO.set("floatrate", entry.getBigDecimal("floatrate"));
            interestSubEntryDO.set("lasttotalint", entry.getBigDecimal("lasttotalint"));
            interestSubEntryDO.set("curtotalint", entry.getBigDecimal("curtotalint"));
            interestSubEntryDO.set("confirmratedate", entry.getDate("confirmratedate"));
            interestSubEntryDO.set("lookdays", entry.getInt("lookdays"));
        }
        return intEntry;
    }

    /**
     * Sorts by interest date. On equal dates intstate strings are compared in descending order, so
     * a "1" row comes before a "0" row. seq and interestseq are then rewritten as 1..n in that
     * order.
     */
    private void updateIntPlansReq(DynamicObjectCollection intPlans) {
        intPlans.sort((i1, i2) -> {
            int compare = i1.getDate("interesdate").compareTo(i2.getDate("interesdate"));
            if (compare == 0) {
                compare = i2.getString("intstate").compareTo(i1.getString("intstate"));
            }
            return compare;
        });

        final int size = intPlans.size();

        for (int i = 0; i < size; i++) {
            DynamicObject intPlan = intPlans.get(i);
            intPlan.set("seq", i + 1);
            intPlan.set("interestseq", i + 1);
        }
    }

    /**
     * True only when all four conditions hold: bond loan type, saved status, Gdpljx settle mode
     * and no interestsettledplan. doWrite then skips the automatic path.
     */
    private boolean isIntPlanEmpty(DynamicObject loanBill) {

        boolean isBond = LoanTypeEnum.isBond(loanBill.getString("loantype"));

        boolean isSave = BillStatusEnum.isSave(loanBill.getString("billstatus"));

        boolean isGdpljx = SettleIntModeEnum.isGdpljx(loanBill.getString("settleintmode"));

        boolean isEmpty = EmptyUtil.isEmpty(loanBill.getDynamicObject("interestsettledplan"));

        return isBond && isSave && isGdpljx && isEmpty;
    }
}
