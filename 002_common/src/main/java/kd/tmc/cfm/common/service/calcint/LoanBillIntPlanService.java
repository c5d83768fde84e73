/*
 * Builds a loan bill's interest-settlement schedule and totals the interest due over it.
 * callIntPlan works out the accrual start and end dates and returns an empty result when nothing
 * is outstanding (unless the repayment way is Hbfx) or when the scheme is custom. Otherwise it
 * asks the plan strategy for settlement dates, shifts them onto the work calendar, and hands them
 * to genIntPlan. genIntPlan walks the dates in order, calls LoanBillCalcIntService once per period
 * and carries each period's end forward as the next start. callIntPlanByHand runs the same
 * accumulation on settlement dates the caller supplies.
 */
package kd.tmc.cfm.common.service.calcint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.bean.InterestCalcParam;
import kd.tmc.cfm.common.enums.InschemeEnum;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.RateCycleWayEnum;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateExtInfo;
import kd.tmc.fbp.common.model.interest.RepayPlanCallRequest;
import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;
import kd.tmc.fbp.common.model.interest.WorkCalendarAdjustParam;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;
import kd.tmc.fbp.service.factory.PlanCallStragetyFactory;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 借款单推演计息方案相关
 *
 */
public class LoanBillIntPlanService {

    /**
     * One calculator instance shared by all instances of this service. It computes each period's
     * interest and supplies the rounding scale for the total.
     */
    private static final LoanBillCalcIntService loanBillCalcIntService = new LoanBillCalcIntService();

    /**
     * 通用推演计息方案
     * @param loanBill
     * @return
     */
    public Pair<BigDecimal, List<IntBillExtInfo>> callIntPlan(DynamicObject loanBill) {
        // The start comes from the last settlement date when one exists, so periods already
        // settled are not charged again.
        Date beginDate = this.getIntBeginDate(loanBill);
        // 1.推演结息日
        Date endDate = loanBill.getDate("expiredate");
        // A renewal expiry date, when set, replaces the original expiry, so an extended loan gets
        // settlement dates up to its renewed end.
        Date extendDate = loanBill.getDate("renewalexpiredate");
        if (EmptyUtil.isNoEmpty(extendDate)) {
            endDate = extendDate;
        }

        // 2.还款方式非 Hbfx 且未还本金不大于0，不生成结息计划
        if (!RepaymentWayEnum.isHbfx(loanBill.getString("repaymentway"))
                && loanBill.getBigDecimal("notrepayamount").compareTo(BigDecimal.ZERO) <= 0) {
            // Returns a zero total and an empty list rather than null, so callers can use both
            // parts without checks.
            return Pair.of(BigDecimal.ZERO, new ArrayList<>(10));
        }

        // A bill with no scheme skips this check, and trans2RepaySchemeInfo then passes a null
        // scheme to the plan strategy.
        DynamicObject intSchema = loanBill.getDynamicObject("interestsettledplan");
        // 3.若结息方案为自定义，不生成结息计划
        if (intSchema != null && InschemeEnum.isCustom(intSchema.getString("intereststpd"))) {
            return Pair.of(BigDecimal.ZERO, new ArrayList<>(10));
        }
        // 4.推演结息计划(具体业务日期)
        List<PlanCallResult> intPlanList = this.callIntPlan(loanBill, endDate);
        return this.genIntPlan(loanBill, intPlanList, beginDate);
    }

    /**
     * 手工创建-结息计划 => 修改借款单结息计划
     * @param loanBill
     * @param intPlanList
     * @return
     */
    public Pair<BigDecimal, List<IntBillExtInfo>> callIntPlanByHand(DynamicObject loanBill, List<PlanCallResult> intPlanList) {
        // 1.推演结息日
        Date beginDate = this.getIntBeginDate(loanBill);

        // genIntPlan sorts the caller's list in place by business date.
        return this.genIntPlan(loanBill, intPlanList, beginDate);
    }

    /**
     * 结息起始日
     * @param loanBill
     * @return
     */
    private Date getIntBeginDate(DynamicObject loanBill) {
        // 0.推演结息日
        Date beginDate = loanBill.getDate("startintdate");
        // 结息: 存在上次结息日时，为上次结息日+1
        Date lastIntDate = loanBill.getDate("endinstdate");
        if (EmptyUtil.isNoEmpty(lastIntDate)) {
            // For example, last settled on 20 March gives a new start of 21 March.
            beginDate = DateUtils.getNextDay(lastIntDate, 1);
        }
        return beginDate;
    }

    //region 计息
    /**
     * 生成结息计划
     * @param loanBill
     * @param intPlanList
     * @param startDate
     * @return
     */
    private Pair<BigDecimal, List<IntBillExtInfo>> genIntPlan(DynamicObject loanBill,
                                                          List<PlanCallResult> intPlanList,
                                                          Date startDate) {
        // Only periods whose computed amount is non-empty are added here and to the total.
        List<IntBillExtInfo> list = new ArrayList<>(10);

        //2.基础数据取值
        RepaymentWayEnum repayWay = RepaymentWayEnum.valueOf(loanBill.getString("repaymentway"));
        // Falls back to headnotail when the bill has no product factory.
        IntHTRuleEnum htRuleEnum = getIntHTRule(loanBill);
        // The full drawn amount is passed every period; principal reductions reach the calculator
        // through repayPlanList.
        BigDecimal principle = loanBill.getBigDecimal("drawamount");
        List<RateExtInfo> rateList = LoanBillRateHelper.getRateList(loanBill);
        // A new list of new objects is built on each call, so the principal changes made below
        // stay local to this calculation.
        List<PlanCallResult> repayPlanList = LoanBillRepaymentPlanHelper.getAllRepayPlanList(loanBill);
        boolean isDebx = RepaymentWayEnum.isDebx(loanBill.getString("repaymentway"));
        // 等额本息：先将还款计划本金置零
        if (isDebx) {
            // For equal principal-and-interest loans, scheduled principal is unknown up front.
            // Each row is zeroed, then filled with the principal computed for its period.
            this.initDebxPrinciple(repayPlanList);
        }

        BigDecimal totalAmt = BigDecimal.ZERO;
        // Periods must run chronologically, because each period's start is derived from the
        // previous period's end.
        intPlanList.sort(Comparator.comparing(PlanCallResult::getBizDate));
        int size = intPlanList.size();
        //循环推演计息计划
        for (int index = 0; index < size; index++) {
            PlanCallResult intPlan = intPlanList.get(index);
            Date beginDate = startDate;
            // Each period runs from the carried start to its settlement date. It is built with a
            // one-based period number (index + 1) and a previous total interest of zero.
            Date endDate = intPlan.getBizDate();

            //3.构建计息参数
            InterestCalcParam calcParam = InterestCalcParam.build(repayPlanList, rateList,
                                        beginDate, endDate, principle, index + 1, repayWay, htRuleEnum, false)
                                        .setLastTotalInt(BigDecimal.ZERO);
            //4.调用计息方法
            IntBillExtInfo intBillExt = loanBillCalcIntService.callLoanBillInt(loanBill, calcParam, true);
            // 计算完成
            if (null != intBillExt) {
                List<IntBillDetailExtInfo> details = intBillExt.getExtDetails();
                // 5.计算结果，调整业务日期
                if (endDate.compareTo(intBillExt.getBizDate()) != 0) {
                    // The calculator may report a different date; the result is pinned back to the
                    // planned settlement date.
                    intBillExt.setBizDate(endDate);
                }
                //等额本息：重新设置repayPlanList中等额本息本金
                if(isDebx && EmptyUtil.isNoEmpty(details)){
                    // Writes the first detail's principal into the repay plan row at the same
                    // position as this period, so later periods see the reduced balance.
                    repayPlanList.get(index).setPrinciple(details.get(0).getPrinciple());
                }

                BigDecimal amount = intBillExt.getAmount();
                // Empty amounts are left out of both the list and the total.
                if (EmptyUtil.isNoEmpty(amount)) {
                    list.add(intBillExt);
                    totalAmt = totalAmt.add(amount);
                }

                // 6.调整下次起始日（只要结息日期在当前起始日之后，即结息 +1）
                if (intPlan.getBizDate().after(startDate)) {
                    // Under noheadnotail and noheadtail the next period starts on the computed end
                    // date itself (offset 0); the other rules start one day later. For example, an
                    // end of 20 June gives a next start of 20 June or 21 June respectively. The
                    // start only moves when this settlement date lies after it.
                    int addDays =
                            htRuleEnum == IntHTRuleEnum.noheadnotail || htRuleEnum == IntHTRuleEnum.noheadtail ?
                                    0 : 1;
                    // Uses the calculator's end date, not the planned business date, as the base
                    // for the next start.
                    startDate = DateUtils.getNextDay(intBillExt.getEndDate(), addDays);
                }
            }
        }
        int loanBillScale = loanBillCalcIntService.getLoanBillScale(loanBill);
        // For example, a total of 123.4567 at scale 2 rounds HALF_UP to 123.46.
        return Pair.of(totalAmt.setScale(loanBillScale, RoundingMode.HALF_UP), list);
    }

    /**
     * Mutates the given rows in place; the returned list is the same object.
     */
    private List<PlanCallResult> initDebxPrinciple(List<PlanCallResult> repayList){
        for(PlanCallResult repayPlan: repayList){
            repayPlan.setPrinciple(BigDecimal.ZERO);
        }
        return repayList;
    }

    // 计息首日算法
    private IntHTRuleEnum getIntHTRule(DynamicObject loanBill) {
        DynamicObject factory = loanBill.getDynamicObject("productfactory");
        IntHTRuleEnum intHTRule = IntHTRuleEnum.headnotail;
        if (EmptyUtil.isNoEmpty(factory)) {
            // Enum valueOf throws IllegalArgumentException if the stored rule text matches no
            // constant.
            intHTRule = IntHTRuleEnum.valueOf(factory.getString("intheadtailrule"));
        }
        return intHTRule;
    }
    //endregion

    //region 调用结息计划推演算法
    /**
     * 调用结息计划推演算法
     * @param loanBill
     * @param endDate
     * @return
     */
    private List<PlanCallResult> callIntPlan(DynamicObject loanBill, Date endDate) {
        // 0.已还本金计划
        List<PlanCallResult> repayPlanList = LoanBillRepaymentPlanHelper.getAllRepayPlanList(loanBill);
        // 0.还款方式
        RepaymentWayEnum repayWay = RepaymentWayEnum.valueOf(loanBill.getString("repaymentway"));
        // 0.利随本清标识
        SettleIntModeEnum settleMode = SettleIntModeEnum.valueOf(loanBill.getString("settleintmode"));
        // 1.构建计息方案调用参数
        RepayPlanCallRequest request = new RepayPlanCallRequest();
        // Derivation starts at the original interest start date, not the last settlement date;
        // genIntPlan applies the later start when computing amounts.
        request.setBeginDate(loanBill.getDate("startintdate")).setEndDate(endDate).setRepayWay(repayWay)
                .setBalanceList(repayPlanList).setSettleIntMode(settleMode);
        RepaySchemeInfo schemeInfo = this.trans2RepaySchemeInfo(loanBill);
        request.setSchemeInfo(schemeInfo);
        // 2.构建调整参数
        WorkCalendarAdjustParam adjustParam = LoanBillHelper.buildWorkCalendarAdjustParam(loanBill,
                "payintadjustrule");
        // Only a to-cycle scheme with a FixCycle rate cycle way lets the strategy apply the work
        // calendar itself. Every other case is adjusted afterwards by updatePlanListByAdjustRule.
        boolean isFixCycleAdjust =schemeInfo != null && RepaySchemeEnum.isToCycle(schemeInfo.getRepayScheme().getValue())
                                && RateCycleWayEnum.FixCycle == adjustParam.getRateCycleWay();
        if (isFixCycleAdjust) {
            // 固定周期时，由推演算法按工作日历调整
            request.setWorkCalendarAdjustParam(adjustParam);
        }
        // 3.推演结息方案，返回结果集合为调整前的，需要进行二次调整
        List<PlanCallResult> callResults = PlanCallStragetyFactory.createIntPlanCallStragety().createPlan(request);
        if (!isFixCycleAdjust) {
            callResults = this.updatePlanListByAdjustRule(callResults, adjustParam);
        }
        return callResults;
    }

    /**
     * 调用调息后工作日历算法-可能会存在 还款日==利随本清日情况，需要进行二次处理 去重
     * @param callResults
     * @param adjustParam
     * @return
     */
    public List<PlanCallResult> updatePlanListByAdjustRule(List<PlanCallResult> callResults,
                                                           WorkCalendarAdjustParam adjustParam) {
        // With no parameter, or one that cannot adjust, the list is returned unchanged and
        // unsorted.
        if (adjustParam != null && adjustParam.isCanAdjust()) {
            AdjustMethodEnum adjustMethod = adjustParam.getAdjustMethod();
            Map<Date, PlanCallResult> datePlanMap =
                    callResults.stream().collect(Collectors.toMap(PlanCallResult::getBizDate, r -> r, (r1, r2) -> r1));
            for (PlanCallResult callResult : callResults) {
                Date bizDate = callResult.getBizDate();
                // 根据工作日历和调整方式，调整日期
                Date adjustBizDate =
                        TermHelper.callAdjustSettleDate(adjustParam.getWorkCalendars(), bizDate, adjustMethod);
                if (bizDate.compareTo(adjustBizDate) == 0) {
                    continue;
                }
                // 被替换的业务日期，需要从Map中移除
                datePlanMap.remove(bizDate);
                callResult.setBizDate(adjustBizDate);
                datePlanMap.put(adjustBizDate, callResult);
            }

            // The map's values come back in no guaranteed order, so the list is re-sorted by date.
            List<PlanCallResult> planList = new ArrayList<>(datePlanMap.values());
            // 根据业务日期 从小到大排序
            planList.sort(Comparator.comparing(PlanCallResult::getBizDate));
            return planList;
        }
        return callResults;
    }

    // 结息周期配置
    private RepaySchemeInfo trans2RepaySchemeInfo(DynamicObject loanBill) {
        DynamicObject intSchema = loanBill.getDynamicObject("interestsettledplan");
        if (intSchema == null) {
            // No scheme configured: the plan request carries a null scheme.
            return null;
        }
        DynamicObject schemeObj =
                TmcDataServiceHelper.loadSingleFromCache(intSchema.getLong("id"), "cfm_inscheme");
        RepaySchemeInfo schemeInfo = new RepaySchemeInfo();
        schemeInfo.setRepayScheme(RepaySchemeEnum.getByValue(schemeObj.getString("intereststpd")));
        // The months text is converted to a list of month numbers by ListUtils.
        schemeInfo.setRepayMonths(ListUtils.strToIntList(schemeObj.getString("intereststmh")));
        String day = schemeObj.getString("intereststday");
        if (EmptyUtil.isNotBlank(day)) {
            // The day is set only when non-blank. Integer.parseInt throws NumberFormatException on
            // non-numeric text.
            schemeInfo.setRepayDay(Integer.parseInt(day));
        }
        schemeInfo.setOffetDay(schemeObj.getInt("offetday"));
        schemeInfo.setRepayMonthSettle(schemeObj.getBoolean("drawmonthsettle"));
        return schemeInfo;
    }

    //endregion

}
