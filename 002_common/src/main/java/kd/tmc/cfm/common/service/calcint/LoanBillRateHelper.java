/*
 * Turns a loan bill's rate adjustment rows into RateExtInfo records and derives its overdue rate.
 * Each record carries the row's annual rate and the bill's signed float. It also carries a normal
 * rate, which is the annual rate less the float and never below zero. getOverRate picks either the
 * contract's fixed overdue rate or the latest rate effective at expiry, scaled by the contract's
 * floating ratio. It returns null when no contract or rate is available.
 */
package kd.tmc.cfm.common.service.calcint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.cfm.common.enums.OverRateTypeEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.model.interest.RateExtInfo;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 借款单 利率相关帮助类
 *
 */
public class LoanBillRateHelper {

    /**
     * 借款单利率调整集合
     *
     */
    public static List<RateExtInfo> getRateList(DynamicObject loanBill) {
        List<RateExtInfo> rateList = new ArrayList<>(16);
        // Computed once; every rate row gets the same float.
        BigDecimal floatPoint = LoanBillRateHelper.getFloatRate(loanBill);
        DynamicObjectCollection rates = loanBill.getDynamicObjectCollection("rateadjust_entry");
        for (DynamicObject rateInfo : rates) {
            RateExtInfo info = new RateExtInfo();
            info.setEffectiveDate(rateInfo.getDate("ra_effectdate"));
            info.setConfirmDate(rateInfo.getDate("ra_confirmdate"));
            info.setRate(rateInfo.getBigDecimal("ra_yearrate"));
            info.setFloatRate(floatPoint);
            info.setNormalRate(LoanBillRateHelper.getNormalRate(floatPoint, info.getRate()));
            rateList.add(info);
        }
        // Ascending by effective date, so later lookups can take the last entry as the latest
        // rate.
        rateList.sort(Comparator.comparing(RateInfo::getEffectiveDate));
        
        return rateList;
    }


    // 浮动点=浮动点/100, 浮动标识:加点，+1，减点：-1
    public static BigDecimal getFloatRate(DynamicObject loanBill) {
        // 重新调整后计算浮动利率
        BigDecimal floatPoint = loanBill.getBigDecimal("ratefloatpoint");
        // For example, a float point of 50 becomes 0.5000000000 (ten decimals, HALF_UP); a missing
        // value becomes zero.
        floatPoint = floatPoint != null ?
                floatPoint.divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP)
                : BigDecimal.ZERO;

        // Any sign other than add negates the float, so 0.5 becomes -0.5.
        return RateSignEnum.isAdd(loanBill.getString("ratesign")) ? floatPoint : floatPoint.negate();
    }

    // 正常利率
    public static BigDecimal getNormalRate(BigDecimal floatPoint, BigDecimal rate) {
        BigDecimal normalRate = rate.subtract(floatPoint);
        // For example, rate 4.35 and float 0.5 give 3.85, and float -0.5 gives 4.85. Rate 0.3 with
        // float 0.5 would be negative, so zero is returned.
        return normalRate.compareTo(BigDecimal.ZERO) > 0 ? normalRate : BigDecimal.ZERO;
    }


    /**
     * @description: 获得逾期利率
     * 逾期生效日期:取续借到期日，无则取到期日期
     * 逾期利率规则：
     * 1.固定值=获取合同逾期利率，浮动标识=0
     * 2.利率比例=获取生效的基准利率（不管嵌套和利率调整）*（1+浮动比例）
     *             浮动标识=借款利率浮动点*（1+浮动比例）
     */
    public static RateExtInfo getOverRate(DynamicObject loanBill, List<RateExtInfo> rateList) {
        DynamicObject loanContract = loanBill.getDynamicObject("loancontractbill");
        // Null when the bill has no contract or no rate rows.
        if (loanContract == null || EmptyUtil.isEmpty(rateList)) {
            return null;
        }
        Date extendDate = loanBill.getDate("renewalexpiredate"); // 续借到期日
        Date expireDate =  extendDate != null ? extendDate : loanBill.getDate("expiredate");
        String overRateType = loanContract.getString("overratetype");
        BigDecimal floatRate = LoanBillRateHelper.getFloatRate(loanBill);
        BigDecimal overRate;
        if (OverRateTypeEnum.isFixrate(overRateType)) {
            BigDecimal overRateValue = loanContract.getBigDecimal("overrate");
            // A fixed type uses the contract's overdue rate, or the latest effective rate when
            // none is set. The float is zeroed, so the normal rate equals the overdue rate.
            overRate = EmptyUtil.isNoEmpty(overRateValue) ? overRateValue : LoanBillRateHelper.getLatestRate(rateList, expireDate);
            floatRate = BigDecimal.ZERO;
        } else {
            overRate = LoanBillRateHelper.getLatestRate(rateList, expireDate);
            if (overRate == null) {
                return null;
            }
            BigDecimal floatRadio = loanContract.getBigDecimal("floatingratio");
            if (EmptyUtil.isNoEmpty(floatRadio)) {
                // For example, ratio 50 turns rate 4.35 into 4.35 × 150 / 100 = 6.525, and float
                // 0.5 into 0.75.
                overRate = overRate.multiply(Constants.ONE_HUNDRED.add(floatRadio))
                        .divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP);
                floatRate = floatRate.multiply(Constants.ONE_HUNDRED.add(floatRadio))
                        .divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP);
            }
        }

        // Still possible in the fixed branch when the contract has no rate and no rate is
        // effective by expiry.
        if (overRate == null) {
            return null;
        }

        // The expiry date serves as both the effective and the confirm date of the overdue rate.
        return RateExtInfo.build(expireDate, overRate).setConfirmDate(expireDate)
                .setNormalRate(overRate.subtract(floatRate)).setFloatRate(floatRate);
    }

    // 获取有效的最新的利率
    private static BigDecimal getLatestRate(List<RateExtInfo> rateList, Date expireDate) {
        // The filter is inclusive of the expiry date. For example, with rates effective 1 Jan and
        // 1 Jul and expiry 30 Jun, the 1 Jan rate is returned. The list is re-sorted here, so
        // input order does not matter.
        List<RateExtInfo> rateInfoList = rateList.stream().filter(r -> r.getEffectiveDate().compareTo(expireDate) <= 0)
                .sorted(Comparator.comparing(RateInfo::getEffectiveDate)).collect(Collectors.toList());
        return EmptyUtil.isEmpty(rateInfoList) ? null : rateInfoList.get(rateInfoList.size() - 1).getRate();
    }
}
