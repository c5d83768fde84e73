/*
 * Splits a loan bill's interest into normal, renewal-extension and overdue periods, runs each
 * period through a repayment-way strategy and merges the results into one interest bill.
 * callLoanInt drives the sequence: each period works on its own clone of the calculation
 * parameters, and each later period starts the day after the previous result ends. calcLoanBillInt
 * is the single path to the strategy: it builds the request with getBizBill, checks rate coverage
 * with verifyInput, then splits each detail's interest into floating and benchmark parts in
 * updateFloatInt. Extension and overdue details are tagged with their interest type, and the
 * merged bill's dates are reset to span all details.
 */
package kd.tmc.cfm.common.service.calcint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.cfm.common.bean.InterestCalcParam;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.RateExtInfo;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.factory.IntCallFactory;
import kd.tmc.fbp.service.inst.bean.CalcIntInfo;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;

/**
 * 正常贷款利息计息处理
 */
public class LoanBillCalcNormalIntHandle {

    private static final Log logger = LogFactory.getLog(LoanBillCalcNormalIntHandle.class);

    public IntBillExtInfo callLoanInt(DynamicObject loanBill, InterestCalcParam calcParam) {

        // 获取计息日期
        Date endDate = calcParam.getEndDate();
        Date beginDate = calcParam.getBeginDate();
        Date expireDate = loanBill.getDate("expiredate");
        // Normal interest stops at the expiry date when the requested end lies past it; with no
        // expiry date the requested end is kept. Example: requested end on day 30 and expiry on
        // day 20 give a normal period ending on day 20.
        Date callDate = expireDate != null && endDate.after(expireDate) ? expireDate : endDate;
        // 是否无还款期限
        boolean isNoFixedTerm = loanBill.getBoolean("isnofixedterm");
        // With no fixed term the whole requested range counts as normal interest, and the
        // extension and overdue steps below are skipped.
        if (isNoFixedTerm){
            callDate = endDate;
        }
        // 计算贷款利息
        InterestCalcParam narmalParam = calcParam.clone();
        // The clone takes the shortened end date, so calcParam keeps the original end that the
        // extension and overdue periods need.
        IntBillExtInfo narmalInt = calcLoanBillInt(loanBill, narmalParam.setEndDate(callDate));
        IntBillExtInfo intBill = narmalInt;
        if (!isNoFixedTerm) {
            if (EmptyUtil.isNoEmpty(narmalInt)) {
                // The next period starts the day after the normal result ends; if there is no
                // normal result, the requested begin date is kept.
                beginDate = DateUtils.getNextDay(narmalInt.getEndDate(), 1);
            }
            // 计算展期利息
            IntBillExtInfo extendInt = calcLoanBillExtendInt(loanBill, calcParam.clone(), beginDate);
            if (EmptyUtil.isNoEmpty(extendInt)) {
                beginDate = DateUtils.getNextDay(extendInt.getEndDate(), 1);
            }
            // 计算逾期利息
            IntBillExtInfo overInt = null;
            // Overdue interest is only computed when the parameter asks for it; otherwise overInt
            // stays null and the merge below ignores it.
            if (calcParam.isCalcOverInt()) {
                overInt = calcLoanBillOverInt(loanBill, calcParam.clone(), beginDate);
            }
            // Merge order is normal, then extension, then overdue; an empty earlier result is
            // replaced by the next one.
            intBill = mergeIntBillInfo(intBill, extendInt);
            intBill = mergeIntBillInfo(intBill, overInt);
        }
        if (EmptyUtil.isNoEmpty(intBill)){
            // Merging only adds amounts and details, so the overall begin and end dates are
            // recomputed from the merged details.
            setCallIntDate(intBill);
        }
        return intBill;

    }

    /**
     * 计算贷款展期利息
     * @param loanBill
     * @param calcParam
     * @param beginDate
     * @return
     */
    private IntBillExtInfo calcLoanBillExtendInt(DynamicObject loanBill, InterestCalcParam calcParam, Date beginDate) {
        IntBillExtInfo extendInt = null;
        Date extendDate = loanBill.getDate("renewalexpiredate");
        Date expireDate = loanBill.getDate("expiredate");
        Date endDate = calcParam.getEndDate();
        // Extension interest applies only when a renewal expiry exists and the requested end
        // passes the original expiry; the period ends at whichever comes first, the renewal expiry
        // or the requested end.
        if (EmptyUtil.isNoEmpty(extendDate) && endDate.after(expireDate)) {
            // 设置展期区间，计算展期利息
            calcParam.setBeginDate(beginDate);
            calcParam.setEndDate(extendDate.after(endDate) ? endDate : extendDate);
            extendInt = calcLoanBillInt(loanBill, calcParam);
            if (null != extendInt && EmptyUtil.isNoEmpty(extendInt.getDetails())){
                // Both detail lists are tagged so that, after merging, extension lines can be told
                // apart from normal ones.
                extendInt.getDetails().forEach(e -> e.setIntType(InterTypeEnum.extend));
                extendInt.getExtDetails().forEach(e -> e.setIntType(InterTypeEnum.extend));
            }
        }
        return extendInt;
    }

    /**
     * 计算贷款逾期利息
     * @param loanBill
     */
    private IntBillExtInfo calcLoanBillOverInt(DynamicObject loanBill, InterestCalcParam calcParam, Date beginDate) {
        IntBillExtInfo overInt = null;
        Date extendDate = loanBill.getDate("renewalexpiredate");
        // A renewed loan becomes overdue only after its renewal expiry; otherwise the original
        // expiry is the boundary.
        Date expireDate = extendDate != null ? extendDate : loanBill.getDate("expiredate");
        if (calcParam.getEndDate().after(expireDate)) {
            // 重新设置开始日期，计算逾期利息
            if (beginDate == null || beginDate.compareTo(expireDate) < 0) {
                beginDate = expireDate;
            }
            calcParam.setBeginDate(beginDate);
            // 获取逾期利率
            List<RateExtInfo> rateList = calcParam.getRateList();
            RateExtInfo overRateInfo = LoanBillRateHelper.getOverRate(loanBill, rateList);
            if (overRateInfo != null) {
                // All rates are replaced by the single overdue rate; when no overdue rate is
                // found, the parameter's existing rates are used unchanged.
                rateList.clear();
                rateList.add(overRateInfo);
                calcParam.setRateList(rateList);
            }
            overInt = calcLoanBillInt(loanBill, calcParam);
            if (null != overInt && EmptyUtil.isNoEmpty(overInt.getDetails())){
                overInt.getDetails().forEach(e -> e.setIntType(InterTypeEnum.overdue));
                overInt.getExtDetails().forEach(e -> e.setIntType(InterTypeEnum.overdue));
            }
        }
        return overInt;

    }

    /**
     * 合并利息信息
     * */
    private IntBillExtInfo mergeIntBillInfo(IntBillExtInfo intBill, IntBillExtInfo extendInt) {
        // When the first bill is empty, the second is returned as it is, so the result can be null
        // if both are empty.
        if (EmptyUtil.isEmpty(intBill)) {
            intBill = extendInt;
        } else if (EmptyUtil.isNoEmpty(extendInt) && EmptyUtil.isNoEmpty(extendInt.getAmount())) {
            intBill.setAmount(intBill.getAmount().add(extendInt.getAmount()));
            intBill.setFloatInt(intBill.getFloatInt().add(extendInt.getFloatInt()));
            intBill.setBenchmarkInt(intBill.getBenchmarkInt().add(extendInt.getBenchmarkInt()));
            intBill.getDetails().addAll(extendInt.getDetails());
            intBill.getExtDetails().addAll(extendInt.getExtDetails());
        }
        return intBill;
    }

    /**
     * 设置利息开始结束时间
     * 
     */

    private void setCallIntDate(IntBillInfo intBill){
        List<IntBillDetailInfo> detailList = intBill.getDetails();
        // The bill's range becomes the earliest detail begin and the latest detail end; with no
        // details the dates stay as they were.
        IntBillDetailInfo detail = detailList.stream().min(Comparator.comparing(IntBillDetailInfo::getBeginDate)).orElse(null);
        if (EmptyUtil.isNoEmpty(detail)){
            intBill.setBeginDate(detail.getBeginDate());
        }
        detail = detailList.stream().max(Comparator.comparing(IntBillDetailInfo::getEndDate)).orElse(null);
        if (EmptyUtil.isNoEmpty(detail)){
            intBill.setEndDate(detail.getEndDate());
        }

    }

    /**
     * 计算利息
     * @param loanBill
     * @param param
     * @return
     */
    private IntBillExtInfo calcLoanBillInt(DynamicObject loanBill, InterestCalcParam param){
        // 组装请求计算利息
        IntCalRequest request = new IntCalRequest();
        request.setRepayList(param.getRepayPlanList());
        BizBillInfo bizBill = getBizBill(loanBill, param);
        request.setBizBill(bizBill);
        List<RateExtInfo> rateList = param.getRateList();
        request.setRateList(RateExtInfo.convertRateInfo(rateList));
        request.setPreInt(param.isPreInt());
        logger.info("calcLoanBillInt verifyInput request: {}:\n" + SerializationUtils.toJsonString(request));
        // This runs before the strategy call, so a request with no rate covering its begin date
        // fails here with a business exception.
        verifyInput(request);
        // The strategy is chosen by the repayment way that getBizBill copied from the parameter.
        IIntCallStragety stragety = IntCallFactory.getInstance(bizBill.getRepayWay());
        // 计算利息，生成利息单据
        IntBillInfo intBillInfo = stragety.callInt(request);

        if (intBillInfo == null){
            return null;
        }
        IntBillExtInfo billExtInfo = IntBillExtInfo.clone(intBillInfo);
        // Without details there is nothing to split, so the floating and benchmark amounts are
        // left as cloned.
        if (intBillInfo.getDetails() == null){
            return billExtInfo;
        }
        //设置浮动利息、基准利息
        updateFloatInt(loanBill, billExtInfo, param);
        return billExtInfo;
    }

    private void updateFloatInt(DynamicObject loanBill, IntBillExtInfo billExtInfo, InterestCalcParam param) {
        List<IntBillDetailExtInfo> extDetails = billExtInfo.getExtDetails();
        if (EmptyUtil.isEmpty(extDetails)) {
            return;
        }

        // With no floating rate on the loan, all interest counts as benchmark and the floating
        // part is zero, at both bill and detail level.
        BigDecimal floatPoint = LoanBillRateHelper.getFloatRate(loanBill);
        if (EmptyUtil.isEmpty(floatPoint)) {
            billExtInfo.setFloatInt(BigDecimal.ZERO);
            billExtInfo.setBenchmarkInt(billExtInfo.getAmount());
            for (IntBillDetailExtInfo detail : extDetails) {
                detail.setBenchmarkInt(detail.getAmount());
                detail.setFloatInt(BigDecimal.ZERO);
            }
            return;
        }

        BasisEnum basis = BasisEnum.getEnum(loanBill.getString("basis"));
        basis = basis == null ? BasisEnum.Actual_365 : basis;
        boolean isSofr = LoanBillHelper.isSofr(loanBill);
        // Rates keyed by effective date; on duplicate dates the first rate in the list wins.
        TreeMap<Date, RateExtInfo> rateMap = new TreeMap<>(param.getRateList().stream()
            .collect(Collectors.toMap(RateInfo::getEffectiveDate, r -> r, (r1, r2) -> r1)));
        for (IntBillDetailExtInfo detail : extDetails) {
            BigDecimal rate = detail.getRate();
            BigDecimal amount = detail.getAmount();
            BigDecimal floatRate = floatPoint;
            // Each detail uses the floating rate of the last rate effective on or before its begin
            // date, falling back to the loan's floating rate when none is that early.
            Map.Entry<Date, RateExtInfo> entry = rateMap.floorEntry(detail.getBeginDate());
            if (entry != null) {
                floatRate = entry.getValue().getFloatRate();
            }
            BigDecimal floatInt;
            if (isSofr) {
                floatInt = getSofrFloatInt(floatRate, basis, detail, param.getScale());
            } else {
                // Non-SOFR floating interest is the floating rate's share of the total rate.
                // Example: amount 1000, rate 5, floating rate 1 give 1000 × 1/5 = 200 floating.
                floatInt = EmptyUtil.isNoEmpty(rate) ? amount.multiply(floatRate.divide(rate, 20, RoundingMode.HALF_UP))
                    : BigDecimal.ZERO;
            }
            detail.setFloatRate(floatRate);
            floatInt = floatInt.setScale(param.getScale().intValue(), RoundingMode.HALF_UP);
            detail.setFloatInt(floatInt);
            // Benchmark interest is the remainder, so in the example 1000 − 200 = 800, and the two
            // parts add up to the detail amount.
            BigDecimal normalInt = amount.subtract(floatInt);
            detail.setBenchmarkInt(normalInt.setScale(param.getScale().intValue(), RoundingMode.HALF_UP));
        }
        // Bill totals are summed from the already rounded detail values, so they match the details
        // exactly.
        BigDecimal floatInt = extDetails.stream().map(IntBillDetailExtInfo::getFloatInt).reduce(BigDecimal.ZERO, BigDecimal::add);
        billExtInfo.setFloatInt(floatInt.setScale(param.getScale().intValue(), RoundingMode.HALF_UP));
        BigDecimal normalInt = extDetails.stream().map(IntBillDetailExtInfo::getBenchmarkInt).reduce(BigDecimal.ZERO, BigDecimal::add);
        billExtInfo.setBenchmarkInt(normalInt.setScale(param.getScale().intValue(), RoundingMode.HALF_UP));
    }

    // 重新计算sofr浮动利息
    private BigDecimal getSofrFloatInt(BigDecimal floatRate, BasisEnum basis, IntBillDetailExtInfo detail, int scale) {
        if (EmptyUtil.isNoEmpty(floatRate)) {
            // SOFR floating interest is recomputed from the detail's principal and dates at the
            // floating rate alone, rather than taken as a share of the amount.
            CalcIntInfo calcIntInfo =
                    CalcIntInfo.build(detail.getBeginDate(), detail.getEndDate(), detail.getPrinciple(), floatRate, basis);
            return calcIntInfo.callTotalInt(scale, 4);
        }
        return BigDecimal.ZERO;
    }

    private void verifyInput(IntCalRequest request) {
        // 利息开始日期>=利率最小日期
        Date beginDate = request.getBizBill().getBeginDate();
        Date minRateDate = request.getRateList().stream()
                .map(RateInfo::getEffectiveDate)
                .min(Comparator.comparing(Date::getTime))
                .orElse(null);
        // An empty rate list gives a null minimum and also fails, just as an earliest rate taking
        // effect after the begin date does.
        if (minRateDate == null || minRateDate.compareTo(beginDate) > 0){
            throw new TmcBizException(TmcErrorCode.COMMON, ResManager.loadKDString("利息计算开始日必须要有可用利率。", "InterestCalcHelper_0", "tmc-cfm-common", new Object[0]));
        }
    }

    private BizBillInfo getBizBill(DynamicObject loanBill, InterestCalcParam param) {
        BizBillInfo bizBill = new BizBillInfo();
        bizBill.setLoanAmount(param.getPrinciple());
        bizBill.setBeginDate(param.getBeginDate());
        bizBill.setEndDate(param.getEndDate());
        DynamicObject stagePlan = loanBill.getDynamicObject("stageplan");
        if (EmptyUtil.isNoEmpty(stagePlan)){
            bizBill.setRepaySchemeId(stagePlan.getLong("id"));
        }
        bizBill.setRepayWay(param.getRepayWay());
        BasisEnum basis = BasisEnum.getEnum(loanBill.getString("basis"));
        // Without a recognised basis on the bill, Actual/365 is used, the same default as in
        // updateFloatInt.
        bizBill.setBasis(basis == null ? BasisEnum.Actual_365 : basis);
        bizBill.setCurrencyId(loanBill.getDynamicObject("currency").getLong("id"));
        bizBill.setPeriod(param.getPeriod());
        DynamicObject productFactory = loanBill.getDynamicObject("productfactory");
        if (EmptyUtil.isNoEmpty(productFactory)){
            // Principal and rounding rules are taken only when a product factory is set; valueOf
            // throws on a stored value that names no constant.
            bizBill.setPrincipleRule(IntPrincipleRuleEnum.valueOf(productFactory.getString("intcapitalrule")));
            bizBill.setRound(RoundRuleEnum.valueOf(productFactory.getString("introundrule")));
        }
        // 利息计算模式
        bizBill.setIntCalMethod(getIntCalMethod(loanBill));
        // 首尾息规则
        bizBill.setHtRule(param.getIntHTRule());
        bizBill.setLastTotalInt(param.getLastTotalInt());
        bizBill.setScale(param.getScale());
        bizBill.setStartIntDate(loanBill.getDate("startintdate"));
        return bizBill;
    }

    /**
     * 获取利息计算模式
     * 贷款类型为债券时，不需要前台选择，默认为一次性计算利息
     */
    private IntCalMethodEnum getIntCalMethod(DynamicObject loanBill) {
        String loanType = loanBill.getString("loantype");
        // Bond loans always use one-time calculation; other loans use the bill's own method when
        // set, otherwise total calculation.
        IntCalMethodEnum result = !LoanTypeEnum.isBond(loanType) ? IntCalMethodEnum.totalcallint : IntCalMethodEnum.onecallint;
        if (!LoanTypeEnum.isBond(loanType) && EmptyUtil.isNoEmpty(loanBill.getString("intcalmethod"))) {
            result = IntCalMethodEnum.valueOf(loanBill.getString("intcalmethod"));
        }
        return result;
    }

}
