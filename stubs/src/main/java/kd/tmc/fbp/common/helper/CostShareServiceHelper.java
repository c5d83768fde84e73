/*
 * Stand-in for the treasury base library's fee amortisation. Fees are the rows ("entry": srcbillid,
 * feedetailamt, excrate) of "cfm_feebill" bills (sharetype; feesource, billstatus) that count:
 * linked-generated ones in any state, the others once audited. Periods follow the share frequency
 * ("month", "quarter", "halfyear", "year" or a number of months) from the start date. The
 * effective-interest method finds the yield that discounts the loan's cash flows (interest each
 * period, principal at the end) to the initial carrying amount; each period then amortises
 * effective interest less paid interest. The straight-line method spreads the fee by days.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.bean.CostShareInfo;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FeeSourceEnum;
import kd.tmc.fbp.common.enums.ShareTypeEnum;

public class CostShareServiceHelper {
    private static final MathContext MC = MathContext.DECIMAL64;

    private static QFilter countingFees() {
        return new QFilter("feesource", "=", FeeSourceEnum.LINKGEN.getValue()).or("billstatus", "=", BillStatusEnum.AUDIT.getValue());
    }

    /** The fee bills of the source bills that count, first made first. */
    public static DynamicObjectCollection getFeeBills(Collection<Long> srcBillIds) {
        return QueryServiceHelper.query("cfm_feebill", "id,billno,sharetype",
                new QFilter[]{new QFilter("entry.srcbillid", "in", srcBillIds), countingFees()}, "id");
    }

    /** Sum of the counting fee rows of the source bill, at their rates. */
    public static BigDecimal getFeeAmount(Long srcBillId, Long orgId, Long currencyId, String appId) {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject row : QueryServiceHelper.query("cfm_feebill", "entry.feedetailamt feedetailamt,entry.excrate excrate",
                new QFilter[]{new QFilter("entry.srcbillid", "=", srcBillId), countingFees()})) {
            BigDecimal rate = row.get("excrate") == null || row.getBigDecimal("excrate").signum() == 0 ? BigDecimal.ONE : row.getBigDecimal("excrate");
            total = total.add(row.getBigDecimal("feedetailamt").multiply(rate));
        }
        return total;
    }

    public static List<Pair<Date, Date>> getDateList(DynamicObject productFactory, Date start, Date end, String frequency) {
        return getDateList(productFactory == null ? null : productFactory.getString("intheadtailrule"), start, end, frequency);
    }

    /** Periods from start to end; with head and tail both counted the last period runs a day longer. */
    public static List<Pair<Date, Date>> getDateList(String htRule, Date start, Date end, String frequency) {
        List<Pair<Date, Date>> periods = new ArrayList<>();
        if (start == null || end == null || !start.before(end)) {
            return periods;
        }
        LocalDate from = toLocal(start);
        LocalDate last = toLocal(end);
        int months = months(frequency);
        for (int i = 1; from.isBefore(last); i++) {
            LocalDate to = toLocal(start).plusMonths((long) months * i);
            to = to.isAfter(last) ? last : to;
            periods.add(Pair.of(toDate(from), toDate(to)));
            from = to;
        }
        if ("headtail".equals(htRule)) {
            Pair<Date, Date> tail = periods.remove(periods.size() - 1);
            periods.add(Pair.of(tail.getLeft(), toDate(toLocal(tail.getRight()).plusDays(1))));
        }
        return periods;
    }

    private static int months(String frequency) {
        if (frequency == null) {
            return 1;
        }
        switch (frequency) {
            case "quarter":
                return 3;
            case "halfyear":
                return 6;
            case "year":
                return 12;
            default:
                return frequency.matches("\\d+") ? Math.max(1, Integer.parseInt(frequency)) : 1;
        }
    }

    /**
     * The schedule: amount is the face amount (straight line: the fee), initCcbAmt the initial
     * carrying amount, loanRate the yearly rate as a fraction.
     */
    public static List<CostShareInfo> getCostShareList(List<Pair<Date, Date>> dates, BigDecimal amount, BigDecimal initCcbAmt,
            BigDecimal loanRate, BasisEnum basis, int precision, String shareType) {
        List<CostShareInfo> list = new ArrayList<>();
        if (dates.isEmpty() || amount == null) {
            return list;
        }
        BigDecimal basisDays = new BigDecimal(basis == BasisEnum.Actual_360 || basis == BasisEnum.Thirty_360 ? 360
                : basis == BasisEnum.Bus_252 ? 252 : 365);
        BigDecimal rate = loanRate == null ? BigDecimal.ZERO : loanRate;
        int[] days = dates.stream().mapToInt(p -> (int) ChronoUnit.DAYS.between(toLocal(p.getLeft()), toLocal(p.getRight()))).toArray();
        boolean straight = ShareTypeEnum.isStraight(shareType);
        BigDecimal ytm = straight ? BigDecimal.ZERO : solveYield(amount, initCcbAmt == null ? amount : initCcbAmt, rate, days, basisDays);
        int totalDays = 0;
        for (int d : days) {
            totalDays += d;
        }
        if (straight && totalDays == 0) {
            throw new KDBizException("摊销期间天数为0。");
        }
        BigDecimal ccb = initCcbAmt == null ? BigDecimal.ZERO : initCcbAmt;
        for (int i = 0; i < days.length; i++) {
            BigDecimal d = new BigDecimal(days[i]);
            CostShareInfo info = new CostShareInfo();
            info.setStartDate(dates.get(i).getLeft());
            info.setEndDate(dates.get(i).getRight());
            info.setDays(days[i]);
            info.setYtm(ytm);
            info.setEiRate(ytm);
            info.setDayRate(ytm.divide(basisDays, 12, RoundingMode.HALF_UP));
            info.setCcbAmt(ccb.setScale(precision, RoundingMode.HALF_UP));
            BigDecimal ai = straight ? BigDecimal.ZERO : amount.multiply(rate).multiply(d).divide(basisDays, MC);
            BigDecimal ei = straight ? BigDecimal.ZERO : ccb.multiply(ytm).multiply(d).divide(basisDays, MC);
            BigDecimal am = straight ? amount.multiply(d).divide(new BigDecimal(totalDays), MC) : ei.subtract(ai);
            ccb = ccb.add(am);
            info.setAiInterestAmt(ai.setScale(precision, RoundingMode.HALF_UP));
            info.setEiInterestAmt(ei.setScale(precision, RoundingMode.HALF_UP));
            info.setAmAmt(am.setScale(precision, RoundingMode.HALF_UP));
            info.setCcbEndAmt(ccb.setScale(precision, RoundingMode.HALF_UP));
            list.add(info);
        }
        return list;
    }

    /** The yearly yield (simple interest per period, compounded across periods) that prices the flows at the carrying amount. */
    private static BigDecimal solveYield(BigDecimal amount, BigDecimal carrying, BigDecimal rate, int[] days, BigDecimal basisDays) {
        if (carrying.signum() <= 0) {
            throw new KDBizException("初始摊余成本必须大于0。");
        }
        double lo = -0.99;
        double hi = 10;
        for (int it = 0; it < 200; it++) {
            double mid = (lo + hi) / 2;
            if (presentValue(amount.doubleValue(), rate.doubleValue(), days, basisDays.doubleValue(), mid) > carrying.doubleValue()) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return new BigDecimal((lo + hi) / 2).setScale(10, RoundingMode.HALF_UP);
    }

    private static double presentValue(double amount, double rate, int[] days, double basis, double y) {
        double pv = 0;
        double discount = 1;
        for (int i = 0; i < days.length; i++) {
            discount /= 1 + y * days[i] / basis;
            pv += amount * rate * days[i] / basis * discount;
        }
        return pv + amount * discount;
    }

    /** Puts the rounding remainder on the last period so that the shares add up to the fee. */
    public static List<CostShareInfo> dealCurrencyTailDiff(List<CostShareInfo> list, BigDecimal feeAmount, int precision) {
        if (list == null || list.isEmpty() || feeAmount == null) {
            return list;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (CostShareInfo info : list) {
            sum = sum.add(info.getAmAmt());
        }
        BigDecimal diff = feeAmount.setScale(precision, RoundingMode.HALF_UP).subtract(sum);
        if (diff.signum() != 0) {
            CostShareInfo last = list.get(list.size() - 1);
            last.setAmAmt(last.getAmAmt().add(diff));
            last.setEiInterestAmt(last.getEiInterestAmt().add(diff));
            last.setCcbEndAmt(last.getCcbEndAmt().add(diff));
        }
        return list;
    }

    private static LocalDate toLocal(Date date) {
        return date instanceof java.sql.Date ? ((java.sql.Date) date).toLocalDate()
                : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
