/*
 * Stand-in for the treasury base library's equal-instalment (debx) interest. The plan dates of the request's repay list
 * are the instalments; each period's rate is the annual rate in force at its start times its months / 12. From the loan
 * amount, period by period: instalment = balance x i / (1 - (1 + i)^-(periods left)), interest = balance x i,
 * principal = instalment - interest (the last period repays the whole balance). The bill of period n carries that
 * period's interest; its detail row carries the period's principal part. Without a period it counts days like the others.
 */
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.service.inst.bean.CalcIntInfo;

public class DebxIntCallStragety implements IIntCallStragety {

    @Override
    public IntBillInfo callInt(IntCalRequest request) {
        BizBillInfo bill = request.getBizBill();
        int period = bill.getPeriod();
        List<PlanCallResult> plan = request.getRepayList() == null ? new ArrayList<>() : new ArrayList<>(request.getRepayList());
        if (period <= 0 || period > plan.size()) {
            return new IntCallStragety().callInt(request);
        }
        Date first = IntCallStragety.firstDay(bill);
        Date last = IntCallStragety.lastDay(bill, request.isPreInt());
        if (first.after(last)) {
            return null;
        }
        plan.sort(Comparator.comparing(PlanCallResult::getBizDate));
        TreeMap<Date, BigDecimal> rates = IntCallStragety.rateMap(request.getRateList());
        int scale = IntCallStragety.scale(bill);
        RoundingMode mode = IntCallStragety.mode(bill);
        int count = plan.size();
        BigDecimal balance = IntCallStragety.nz(bill.getLoanAmount());
        // the first instalment runs from the loan's interest start (or, alone, from the period's begin)
        Date start = period == 1 || bill.getStartIntDate() == null ? bill.getBeginDate() : bill.getStartIntDate();
        BigDecimal interest = BigDecimal.ZERO;
        BigDecimal principle = BigDecimal.ZERO;
        BigDecimal annual = BigDecimal.ZERO;
        for (int k = 1; k <= period; k++) {
            Date end = DateUtils.truncateDate(plan.get(k - 1).getBizDate());
            annual = rateAt(rates, DateUtils.truncateDate(start));
            long months = Math.max(1, Math.round(ChronoUnit.DAYS.between(DateUtils.date2LocalDate(start),
                    DateUtils.date2LocalDate(end)) / 30.4375));
            BigDecimal i = annual.multiply(BigDecimal.valueOf(months)).divide(BigDecimal.valueOf(1200), 20, RoundingMode.HALF_UP);
            int left = count - k + 1;
            BigDecimal instalment = i.signum() == 0 ? balance.divide(BigDecimal.valueOf(left), 20, RoundingMode.HALF_UP)
                    : balance.multiply(i).divide(BigDecimal.ONE.subtract(BigDecimal.ONE.divide(
                    BigDecimal.ONE.add(i).pow(left, MathContext.DECIMAL128), MathContext.DECIMAL128)), 20, RoundingMode.HALF_UP);
            interest = balance.multiply(i).setScale(scale, mode);
            principle = k == count ? balance : instalment.setScale(scale, mode).subtract(interest);
            balance = balance.subtract(principle);
            start = end;
        }
        CalcIntInfo days = CalcIntInfo.build(first, last, principle, annual, IntCallStragety.basis(bill));
        List<IntBillDetailInfo> details = new ArrayList<>();
        details.add(IntCallStragety.row(1, first, last, days.getDays(), days.getBasisDay(), principle, annual, interest,
                IntCallStragety.nz(bill.getLastTotalInt())));
        return IntCallStragety.bill(bill, first, last, interest, details);
    }

    private static BigDecimal rateAt(TreeMap<Date, BigDecimal> rates, Date day) {
        Map.Entry<Date, BigDecimal> e = rates.floorEntry(day);
        if (e == null) {
            e = rates.firstEntry();
        }
        return e == null ? BigDecimal.ZERO : e.getValue();
    }
}
