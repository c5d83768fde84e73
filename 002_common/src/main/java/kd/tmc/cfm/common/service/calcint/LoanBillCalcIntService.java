/*
 * Computes interest for loan bills, either in batches keyed by bill id or for one bill at a time.
 * The batch path loads repayment records for every bill in one call. It then sends each bill
 * either to a per-period loop for equal-installment bills or straight to the common calculation.
 * Every path ends in callLoanBillInt, which takes a scale from the currency's amount precision and
 * picks the normal or SOFR handler by the bill's issofrrate flag. The callInt overloads derive the
 * interest window from the bill's own dates and can feed in repayment records from that window.
 */
package kd.tmc.cfm.common.service.calcint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.cfm.common.bean.BatchInterestCalcRequest;
import kd.tmc.cfm.common.bean.InterestCalcParam;
import kd.tmc.cfm.common.bean.InterestCalcRequest;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateExtInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanBillCalcIntService {

    private static final Log logger = LogFactory.getLog(LoanBillCalcIntService.class);
    /**
     * Used for bills whose issofrrate flag is false; it computes at the currency's amount
     * precision.
     */
    private LoanBillCalcNormalIntHandle calcNormalIntHandle = new LoanBillCalcNormalIntHandle();
    /**
     * Used for SOFR bills; it computes at scale 10, and callLoanBillInt rounds the result unless
     * the call is for a plan.
     */
    private LoanBillCalcSofrIntHandle calcSofrIntHandle = new LoanBillCalcSofrIntHandle();

    /**
     * 批量计算借款单计息
     */
    public <T> Map<Long, T> batchCalcLoanBillInt(BatchInterestCalcRequest request) {
        List<InterestCalcRequest> requests = request.getRequests();
        Map<Long, T> map = new HashMap<>();
        // An empty or null request list gives an empty map, and no repayment records are loaded.
        if (EmptyUtil.isEmpty(requests)) {
            return map;
        }
        // Ids are gathered first so repayment records for the whole batch come from one helper
        // call rather than one per bill.
        List<Long> loanBillIds = requests.stream()
                .map(r -> r.getLoanBill().getLong("id"))
                .collect(Collectors.toList());
        Map<Long, List<PlanCallResult>> repayListMap = LoanBillRepaymentPlanHelper.getAllRepayListMap(loanBillIds);
        for (InterestCalcRequest calcRequest : requests) {
            DynamicObject loanBill = calcRequest.getLoanBill();
            long loanBillId = loanBill.getLong("id");
            // The map may have no entry for a bill; the null is later replaced by a per-bill
            // lookup in getInterestCalcParam and calcIntForDebx.
            calcRequest.setRepayList(repayListMap.get(loanBillId));
            try {
                IntBillExtInfo intBillInfo;
                if (RepaymentWayEnum.isDebx(loanBill.getString("repaymentway"))) { //等额本息，单独处理
                    intBillInfo = calcIntForDebx(calcRequest);
                } else {
                    intBillInfo = callLoanBillInt(calcRequest);
                }
                // Bills with a null result or an empty amount get no entry, so callers see a
                // missing key rather than a value.
                if (intBillInfo != null && EmptyUtil.isNoEmpty(intBillInfo.getAmount())) {
                    // The cast is unchecked: the map holds IntBillExtInfo values whatever T the
                    // caller chooses.
                    map.put(loanBillId, (T) intBillInfo);
                }
            } catch (Exception e) {
                // Without skipping, the first failing bill aborts the batch and the results
                // gathered so far are dropped.
                if (!request.isSkipException()) { //如果不跳过异常，则抛出异常
                    throw e;
                }
                //如果跳过异常，则记录日志，继续
                logger.error("batchCalcLoanBillInt error, loanBillId = " + loanBillId, e);
            }
        }
        return map;
    }

    public <T> Map<Long, T> batchCallInt(List<Long> loanBillIds, Date beginDate,
                                         Date endDate, boolean isPreInt) {
        Map<Long, T> intBillMap = new HashMap<>();
        List<DynamicObject> loanBills = InterestCalcHelper.getLoanBills(loanBillIds);
        if (loanBills.isEmpty()) {
            return intBillMap;
        }
        List<InterestCalcRequest> requests = new ArrayList<>(loanBills.size());
        for (DynamicObject loanBill : loanBills) {
            // Rate checks are skipped for every request, and all of them share the same window and
            // pre-interest flag.
            requests.add(InterestCalcRequest.build(loanBill, beginDate, endDate, isPreInt).setSkipRateCheck(true));
        }
        logger.info("LoanBillCalcIntService batchCallInt requests:{}", requests.toString());
        // Skipping exceptions means a failing bill is only logged and the remaining bills are
        // still calculated.
        BatchInterestCalcRequest request = new BatchInterestCalcRequest(requests).setSkipException(true);
        Map<Long, T> intBillExtMap = batchCalcLoanBillInt(request);
        intBillMap.putAll(intBillExtMap);
        return intBillMap;
    }


    /**
     * 计算借款单等额本息计息，遍历每期计息
     */
    private IntBillExtInfo calcIntForDebx(InterestCalcRequest calcRequest) {
        IntBillExtInfo intBill = null;
        // One param object is reused for every matched period; only its period number and plan
        // list change between calls.
        InterestCalcParam param = getInterestCalcParam(calcRequest);
        DynamicObject loanBill = calcRequest.getLoanBill();
        List<PlanCallResult> repayList = calcRequest.getRepayList() == null
                ? LoanBillRepaymentPlanHelper.getAllRepayList(loanBill.getLong("id"))
                : calcRequest.getRepayList();
        List<PlanCallResult> repayPlanList = LoanBillRepaymentPlanHelper.getRepayPlanList(loanBill);
        // Each actual repayment is matched by business date to plan entries, and the 1-based
        // position is used as the period. For example, repayments dated on the 2nd and 4th plan
        // entries give periods 2 and 4. Interest amounts of 100 and 80 then give a total of 180.
        for (PlanCallResult repayInfo : repayList) {
            Date repayDate = repayInfo.getBizDate();
            int size = repayPlanList.size();
            // The loop does not stop at the first match, so plan entries sharing a date each add
            // their interest.
            for (int i = 0; i < size; i++) {
                if (repayDate.equals(repayPlanList.get(i).getBizDate())) {
                    param.setPeriod(i + 1).setRepayPlanList(repayPlanList);
                    IntBillExtInfo extInfo = callLoanBillInt(loanBill, param);
                    if (extInfo != null) {
                        if (intBill == null) {
                            intBill = extInfo;
                        } else {
                            // Only the amount is summed; the other fields of the result stay as in
                            // the first matched period's result.
                            intBill.setAmount(intBill.getAmount().add(extInfo.getAmount()));
                        }
                    }
                }
            }
        }
        // This is null when no repayment date matches a plan date or every call returned null.
        return intBill;
    }

    private IntBillExtInfo callLoanBillInt(DynamicObject loanBill,
                                           InterestCalcParam calcParam) {
        // Plan flag false means SOFR results are rounded to the currency precision.
        return callLoanBillInt(loanBill, calcParam, false);
    }

    public IntBillExtInfo callLoanBillInt(DynamicObject loanBill,
                                          InterestCalcParam calcParam,
                                          boolean isPlan) {
        // The currency precision is kept separately because the SOFR branch overwrites the param
        // scale with 10.
        int tempScale = getLoanBillScale(loanBill);
        calcParam.setScale(tempScale);
        if (!loanBill.getBoolean("issofrrate")) {//非SOFR利率
            return calcNormalIntHandle.callLoanInt(loanBill, calcParam);
        }

        //SOFR利率按10位精度计算，非计划计息时再按币种精度舍入
        calcParam.setScale(10);
        IntBillExtInfo intBillExtInfo = calcSofrIntHandle.callLoanInt(loanBill, calcParam);
        // For example, a SOFR amount of 12.3456789012 with a currency precision of 2 becomes
        // 12.35, while a plan call keeps all ten decimals.
        if (!isPlan && EmptyUtil.isNoEmpty(intBillExtInfo)) {
            intBillExtInfo.setAmount(setScale(intBillExtInfo.getAmount(), tempScale));
            intBillExtInfo.setBenchmarkInt(setScale(intBillExtInfo.getBenchmarkInt(), tempScale));
            intBillExtInfo.setFloatInt(setScale(intBillExtInfo.getFloatInt(), tempScale));
        }
        return intBillExtInfo;
    }

    private BigDecimal setScale(BigDecimal amount, int scale) {
        // A null amount passes through unchanged, so partial results do not fail here.
        return amount != null ? amount.setScale(scale, RoundingMode.HALF_UP) : amount;
    }

    public int getLoanBillScale(DynamicObject loanBill) {
        DynamicObject currency = loanBill.getDynamicObject("currency");
        int tempScale;
        try {
            // If reading the precision from the bill's currency object throws, the currency is
            // loaded again by id with only amtprecision.
            tempScale = currency.getInt("amtprecision");
        } catch (Exception e) {
            currency = TmcDataServiceHelper.loadSingleFromCache(currency.getLong("id"), "bd_currency", "amtprecision");
            tempScale = currency.getInt("amtprecision");
        }
        return tempScale;
    }

    /**
     * 计算借款单计息
     */
    public IntBillExtInfo callLoanBillInt(InterestCalcRequest request) {
        logger.info("callLoanBillInt request: {}", request.toString());
        // A fresh parameter set is built per request, and the plan flag is false.
        return callLoanBillInt(request.getLoanBill(), getInterestCalcParam(request));
    }

    /**
     * 组装计息参数
     */
    private InterestCalcParam getInterestCalcParam(InterestCalcRequest request) {
        DynamicObject loanBill = request.getLoanBill();
        IntHTRuleEnum intHTRule = getIntHTRule(loanBill);
        //开始计息日
        Date beginDate = getBeginIntDate(loanBill, request.getBeginDate());
        //本金
        BigDecimal principle = loanBill.getBigDecimal("drawamount");
        //还款方式
        RepaymentWayEnum repayWay = RepaymentWayEnum.valueOf(loanBill.getString("repaymentway"));
        long loanBillId = loanBill.getLong("id");
        // Repayment records already placed on the request are used; otherwise they are loaded for
        // this bill alone.
        List<PlanCallResult> repayList = request.getRepayList() == null
                ? LoanBillRepaymentPlanHelper.getAllRepayList(loanBillId)
                : request.getRepayList();
        List<RateExtInfo> rateList = LoanBillRateHelper.getRateList(loanBill);
        return InterestCalcParam.build(repayList, rateList, beginDate, request.getEndDate(), principle,
                        repayWay, intHTRule, request.isPreInt())
                .setCalcOverInt(request.isCalcOverInt());
    }

    /**
     * 利息首尾规则，取产品的：intheadtailrule
     */
    private IntHTRuleEnum getIntHTRule(DynamicObject loanBill) {
        DynamicObject factory = loanBill.getDynamicObject("productfactory");
        // A bill without a product factory falls back to the headnotail rule.
        return EmptyUtil.isNoEmpty(factory)
                ? IntHTRuleEnum.valueOf(factory.getString("intheadtailrule"))
                : IntHTRuleEnum.headnotail;
    }


    /**
     * 计息开始日期：起始日和实际计息时间取最大
     */
    private Date getBeginIntDate(DynamicObject loanBill, Date beginDate) {
        Date startIntDate = loanBill.getDate("startintdate");
        // A null begin date gives the bill's startintdate; otherwise the later of the two dates
        // wins, so interest never starts before startintdate.
        if (EmptyUtil.isEmpty(beginDate)) {
            return startIntDate;
        } else {
            return beginDate.compareTo(startIntDate) < 0 ? startIntDate : beginDate;
        }
    }


    /**
     * 计息
     */
    public IntBillExtInfo callInt(Long loanBillid, Date endDate, BigDecimal repayAmt) {
        DynamicObject loanBill = InterestCalcHelper.getLoanBill(loanBillid);
        return callInt(loanBill, endDate, repayAmt);
    }

    public IntBillExtInfo callInt(DynamicObject loanBill, Date endDate, BigDecimal repayAmt) {
        // When interest has already been settled up to endinstdate, the new period starts the next
        // day; otherwise it starts at startintdate.
        Date beginDate = loanBill.getDate("endinstdate");
        if (EmptyUtil.isEmpty(beginDate)) {
            beginDate = loanBill.getDate("startintdate");
        } else {
            beginDate = DateUtils.getNextDay(beginDate, 1);
        }
        // The repayment-record flag is false, so no repayment records are loaded, the period stays
        // 0, and repayAmt acts as the principal.
        return callInt(loanBill, beginDate, endDate, repayAmt, false);
    }


    /**
     * 计算利息
     *
     * @param principle 预计还款金额
     */
    private IntBillExtInfo callInt(DynamicObject loanBill, Date beginDate, Date endDate, BigDecimal principle, boolean isRpt) {
        //利息首尾规则，取产品的：intheadtailrule
        IntHTRuleEnum intHTRule = getIntHTRule(loanBill);
        List<RateExtInfo> rateList = LoanBillRateHelper.getRateList(loanBill);
        // Rates of zero or below are dropped; if none remain, or the repayment way is empty, there
        // is no interest to compute and null is returned.
        rateList = rateList.stream().filter(r -> r.getRate().compareTo(BigDecimal.ZERO) > 0).collect(Collectors.toList());
        if (rateList.size() == 0 || EmptyUtil.isEmpty(loanBill.getString("repaymentway"))) {
            return null;
        }
        RepaymentWayEnum repayWay = RepaymentWayEnum.valueOf(loanBill.getString("repaymentway"));

        List<PlanCallResult> repayPlanList = new ArrayList<>(16);
        int period = 0;
        if (isRpt) {
            List<PlanCallResult> repayPlans = LoanBillRepaymentPlanHelper.getAllRepayList(loanBill.getLong("id"));
            for (PlanCallResult rp : repayPlans) {
                // Only records with business dates inside the window, ends included, are kept, and
                // each kept record is marked with setPayInt(false).
                if (rp.getBizDate().compareTo(beginDate) >= 0 && rp.getBizDate().compareTo(endDate) <= 0) {
                    rp.setPayInt(false);
                    repayPlanList.add(rp);
                }
            }
            if (RepaymentWayEnum.debx.getValue().equals(loanBill.getString("repaymentway"))) {
                // For equal-installment bills, the principal of every kept record is set to zero
                // and the record count becomes the period. A window with no records returns null.
                repayPlanList = initDebxPrinciple(repayPlanList);
                period = repayPlanList.size();
                if (period == 0) {
                    return null;
                }
            }
        }

        InterestCalcParam param = InterestCalcParam.build(repayPlanList, rateList, beginDate,
                endDate, principle, period, repayWay, intHTRule, false);
        return callLoanBillInt(loanBill, param);
    }

    /**
     * 等额本息初始化计算本金为0
     */
    private List<PlanCallResult> initDebxPrinciple(List<PlanCallResult> repayList) {
        // The records are changed in place and the same list is returned.
        for (PlanCallResult repayPlan : repayList) {
            repayPlan.setPrinciple(BigDecimal.ZERO);
        }
        return repayList;
    }

    public IntBillExtInfo callInt(DynamicObject loanBill, Date beginDate, Date endDate, BigDecimal principle) {
        Date startIntDate = loanBill.getDate("startintdate");
        Date expireDate = loanBill.getDate("expiredate");
        Date renewalExpireDate = loanBill.getDate("renewalexpiredate");
        Date clearDate = loanBill.getDate("cleardate");
        // A renewal expiry date, when set, replaces the original expiry date as the upper limit.
        if (EmptyUtil.isNoEmpty(renewalExpireDate)) {
            expireDate = renewalExpireDate;
        }
        if (EmptyUtil.isEmpty(beginDate)) {
            beginDate = startIntDate;
        } else {
            beginDate = beginDate.compareTo(startIntDate) >= 0 ? beginDate : startIntDate;
        }
        // The end date is cut back to the expiry date and then to the clear date, if any. For
        // example, an end date after a bill's clear date becomes the clear date.
        endDate = endDate.compareTo(expireDate) >= 0 ? expireDate : endDate;
        if (EmptyUtil.isNoEmpty(clearDate)) {
            endDate = endDate.compareTo(clearDate) >= 0 ? clearDate : endDate;
        }
        // This path passes true, so repayment records within the clamped window are used.
        return callInt(loanBill, beginDate, endDate, principle, true);
    }
}
