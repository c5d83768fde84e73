/*
 * Stand-in for the treasury base library's day-counted interest of a bill. The period's interest days follow the
 * head/tail rule (an accrual always counts its end day). The days are split into detail rows wherever the rate in force
 * or the principal changes; each row earns principal x annual rate % x days / basis year.
 * Principal on a day = loan amount - repayments dated on or before it - repayments later in the period whose interest
 * was settled with them. Under the begin-balance rule, or the one-off method, the first day's principal holds throughout.
 */
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.service.inst.bean.CalcIntInfo;

public class IntCallStragety implements IIntCallStragety {

    @Override
    public IntBillInfo callInt(IntCalRequest request) {
        BizBillInfo bill = request.getBizBill();
        Date first = firstDay(bill);
        Date last = lastDay(bill, request.isPreInt());
        if (first.after(last)) {
            return null;
        }
        TreeMap<Date, BigDecimal> rates = rateMap(request.getRateList());
        List<PlanCallResult> repays = request.getRepayList() == null ? Collections.emptyList() : request.getRepayList();
        IntCalMethodEnum method = bill.getIntCalMethod() == null ? IntCalMethodEnum.totalcallint : bill.getIntCalMethod();
        boolean split = method != IntCalMethodEnum.onecallint;
        boolean byBalance = split && bill.getPrincipleRule() != IntPrincipleRuleEnum.beginbalance;
        TreeSet<Date> starts = new TreeSet<>(Collections.singleton(first));
        rates.keySet().stream().filter(d -> d.after(first) && !d.after(last)).forEach(starts::add);
        if (byBalance) {
            for (PlanCallResult r : repays) {
                Date d = DateUtils.truncateDate(r.getBizDate());
                if (!r.isPayInt() && d.after(first) && !d.after(last)) {
                    starts.add(d);
                }
            }
        }
        int scale = scale(bill);
        RoundingMode mode = mode(bill);
        BasisEnum basis = basis(bill);
        BigDecimal acc = nz(bill.getLastTotalInt());
        BigDecimal raw = BigDecimal.ZERO;
        BigDecimal rounded = BigDecimal.ZERO;
        List<IntBillDetailInfo> details = new ArrayList<>();
        List<Date> days = new ArrayList<>(starts);
        for (int i = 0; i < days.size(); i++) {
            Date rowFirst = days.get(i);
            Date rowLast = i + 1 < days.size() ? DateUtils.getLastDay(days.get(i + 1), 1) : last;
            BigDecimal principle = principle(bill.getLoanAmount(), repays, byBalance ? rowFirst : first, last);
            if (principle.signum() <= 0) {
                continue;
            }
            if (method == IntCalMethodEnum.compcallint) {
                principle = principle.add(acc);
            }
            Map.Entry<Date, BigDecimal> rate = rates.floorEntry(rowFirst);
            CalcIntInfo calc = CalcIntInfo.build(rowFirst, rowLast, principle, rate == null ? BigDecimal.ZERO : rate.getValue(), basis);
            BigDecimal rowRaw = calc.callInt();
            BigDecimal rowAmt = rowRaw.setScale(scale, mode);
            IntBillDetailExtInfo d = row(details.size() + 1, rowFirst, rowLast, calc.getDays(), calc.getBasisDay(), principle,
                    rate == null ? BigDecimal.ZERO : rate.getValue(), rowAmt, acc);
            details.add(d);
            acc = acc.add(rowAmt);
            raw = raw.add(rowRaw);
            rounded = rounded.add(rowAmt);
        }
        return bill(bill, first, last, method == IntCalMethodEnum.totalcallint ? raw.setScale(scale, mode) : rounded, details);
    }

    static Date firstDay(BizBillInfo bill) {
        return DateUtils.getNextDay(bill.getBeginDate(), htRule(bill).isHead() ? 0 : 1);
    }

    static Date lastDay(BizBillInfo bill, boolean preInt) {
        return DateUtils.getNextDay(bill.getEndDate(), htRule(bill).isTail() || preInt ? 0 : -1);
    }

    private static IntHTRuleEnum htRule(BizBillInfo bill) {
        return bill.getHtRule() == null ? IntHTRuleEnum.headnotail : bill.getHtRule();
    }

    static int scale(BizBillInfo bill) {
        return bill.getScale() == null ? 2 : bill.getScale();
    }

    static RoundingMode mode(BizBillInfo bill) {
        return bill.getRound() == null ? RoundingMode.HALF_UP : bill.getRound().getMode();
    }

    static BasisEnum basis(BizBillInfo bill) {
        return bill.getBasis() == null ? BasisEnum.Actual_365 : bill.getBasis();
    }

    static BigDecimal nz(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    /** Rates by effective day; of two rates on one day the later in the collection wins. */
    static TreeMap<Date, BigDecimal> rateMap(Collection<RateInfo> rateList) {
        TreeMap<Date, BigDecimal> rates = new TreeMap<>();
        if (rateList != null) {
            for (RateInfo r : rateList) {
                if (r.getEffectiveDate() != null) {
                    rates.put(DateUtils.truncateDate(r.getEffectiveDate()), nz(r.getRate()));
                }
            }
        }
        return rates;
    }

    /** The loan less the repayments dated up to the day, and less those settled with interest later up to the last day. */
    private static BigDecimal principle(BigDecimal loan, List<PlanCallResult> repays, Date day, Date last) {
        BigDecimal p = nz(loan);
        for (PlanCallResult r : repays) {
            Date d = DateUtils.truncateDate(r.getBizDate());
            if (!d.after(day) || r.isPayInt() && !d.after(last)) {
                p = p.subtract(nz(r.getPrinciple()));
            }
        }
        return p;
    }

    static IntBillDetailExtInfo row(int seq, Date first, Date last, int days, int basisDay, BigDecimal principle,
                                    BigDecimal rate, BigDecimal amount, BigDecimal before) {
        IntBillDetailExtInfo d = new IntBillDetailExtInfo();
        d.setSeq(seq);
        d.setBeginDate(first);
        d.setEndDate(last);
        d.setDays(days);
        d.setBasisDay(basisDay);
        d.setPrinciple(principle);
        d.setRate(rate);
        d.setAmount(amount);
        d.setTotalInt(amount);
        d.setLastTotalInt(before);
        d.setCurTotalInt(before.add(amount));
        return d;
    }

    static IntBillInfo bill(BizBillInfo biz, Date first, Date last, BigDecimal amount, List<IntBillDetailInfo> details) {
        IntBillInfo bill = new IntBillInfo();
        bill.setBizDate(biz.getEndDate());
        bill.setBeginDate(first);
        bill.setEndDate(last);
        bill.setAmount(amount);
        bill.setDetails(details);
        return bill;
    }
}
