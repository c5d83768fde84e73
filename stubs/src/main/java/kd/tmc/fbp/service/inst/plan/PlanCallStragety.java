/*
 * Stand-in for the treasury base library's plan dates. Cycle schemes (year..month) give the scheme's day in the
 * scheme's months (in the start month only if that month settles); to-cycle schemes give the start date every cycle
 * (shifted by the offset day beyond 1). Dates fall after the start and before the end; the end date closes the plan.
 */
package kd.tmc.fbp.service.inst.plan;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanCallRequest;
import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;
import kd.tmc.fbp.common.model.interest.WorkCalendarAdjustParam;
import kd.tmc.fbp.common.util.DateUtils;

public abstract class PlanCallStragety {

    public abstract List<PlanCallResult> createPlan(RepayPlanCallRequest request);

    protected static List<Date> schemeDates(Date begin, Date end, RepaySchemeInfo scheme, WorkCalendarAdjustParam adjust) {
        TreeSet<Date> dates = new TreeSet<>();
        LocalDate b = DateUtils.date2LocalDate(begin);
        LocalDate e = DateUtils.date2LocalDate(end);
        RepaySchemeEnum cycle = scheme == null ? null : scheme.getRepayScheme();
        int months = cycle == null ? 0 : cycle.getMonths();
        if (months > 0 && RepaySchemeEnum.isToCycle(cycle.getValue())) {
            for (int k = 1; ; k++) {
                LocalDate d = b.plusMonths((long) k * months).plusDays(Math.max(scheme.getOffetDay() - 1, 0));
                if (!d.isBefore(e)) {
                    break;
                }
                dates.add(DateUtils.localDate2Date(d));
            }
        } else if (months > 0) {
            List<Integer> inMonths = scheme.getRepayMonths();
            if (inMonths == null || inMonths.isEmpty()) {
                inMonths = new ArrayList<>();
                for (int m = months; m <= 12; m += months) {
                    inMonths.add(m);
                }
            }
            int day = scheme.getRepayDay() == null || scheme.getRepayDay() <= 0 ? 20 : scheme.getRepayDay();
            for (LocalDate m = b.withDayOfMonth(1); !m.isAfter(e); m = m.plusMonths(1)) {
                LocalDate d = m.withDayOfMonth(Math.min(day, m.lengthOfMonth()));
                boolean startMonth = d.getYear() == b.getYear() && d.getMonthValue() == b.getMonthValue();
                if (inMonths.contains(m.getMonthValue()) && d.isAfter(b) && d.isBefore(e)
                        && (scheme.isRepayMonthSettle() || !startMonth)) {
                    dates.add(DateUtils.localDate2Date(d));
                }
            }
        }
        dates.add(DateUtils.truncateDate(end));
        if (adjust == null || !adjust.isCanAdjust()) {
            return new ArrayList<>(dates);
        }
        TreeSet<Date> adjusted = new TreeSet<>();
        for (Date d : dates) {
            adjusted.add(TermHelper.callAdjustSettleDate(adjust.getWorkCalendars(), d, adjust.getAdjustMethod()));
        }
        return new ArrayList<>(adjusted);
    }

    protected static PlanCallResult node(Date date, BigDecimal principle) {
        PlanCallResult node = new PlanCallResult();
        node.setBizDate(date);
        node.setPrinciple(principle);
        return node;
    }
}
