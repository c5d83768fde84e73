/*
 * Stand-in for the treasury base library's interest settlement plan (dates only). Equal-instalment ways settle on
 * their repayment dates; interest-with-principal (lsbq) settles on each repayment date and at the end; interest taken
 * up front (ykx) settles once at the end; fixed-frequency settlement (gdpljx) follows the scheme's dates.
 */
package kd.tmc.fbp.service.inst.plan;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanCallRequest;
import kd.tmc.fbp.common.util.DateUtils;

public class IntPlanCallStragety extends PlanCallStragety {

    @Override
    public List<PlanCallResult> createPlan(RepayPlanCallRequest request) {
        List<PlanCallResult> plan = new ArrayList<>();
        Date begin = request.getBeginDate();
        Date end = request.getEndDate();
        if (begin == null || end == null) {
            return plan;
        }
        TreeSet<Date> repayDates = new TreeSet<>();
        if (request.getBalanceList() != null) {
            for (PlanCallResult r : request.getBalanceList()) {
                Date d = DateUtils.truncateDate(r.getBizDate());
                if (d != null && d.after(begin) && !d.after(end)) {
                    repayDates.add(d);
                }
            }
        }
        List<Date> dates;
        boolean hbfx = request.getRepayWay() != null && RepaymentWayEnum.isHbfx(request.getRepayWay().getValue());
        if (hbfx && !repayDates.isEmpty()) {
            dates = new ArrayList<>(repayDates);
        } else if (request.getSettleIntMode() == SettleIntModeEnum.lsbq) {
            repayDates.add(DateUtils.truncateDate(end));
            dates = new ArrayList<>(repayDates);
        } else if (request.getSettleIntMode() == SettleIntModeEnum.ykx) {
            dates = new ArrayList<>();
            dates.add(DateUtils.truncateDate(end));
        } else {
            dates = schemeDates(begin, end, request.getSchemeInfo(), request.getWorkCalendarAdjustParam());
        }
        for (Date d : dates) {
            plan.add(node(d, null));
        }
        return plan;
    }
}
