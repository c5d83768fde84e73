/*
 * Stand-in for the treasury base library's principal repayment plan: the scheme's dates up to the expiry (only the
 * expiry without a scheme; none for custom repayment). The balance is repaid by the fixed amount per date when one is
 * given, otherwise in equal parts rounded to the amount scale; the last date takes what is left.
 */
package kd.tmc.fbp.service.inst.plan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanCallRequest;
import kd.tmc.fbp.common.model.interest.RepayPlanRequest;
import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;

public class RepayPlanCallStragety extends PlanCallStragety {

    @Override
    public List<PlanCallResult> createPlan(RepayPlanCallRequest request) {
        List<PlanCallResult> plan = new ArrayList<>();
        if (request.getRepayWay() == RepaymentWayEnum.zdyhk || request.getBeginDate() == null || request.getEndDate() == null) {
            return plan;
        }
        List<Date> dates = schemeDates(request.getBeginDate(), request.getEndDate(), request.getSchemeInfo(),
                request.getWorkCalendarAdjustParam());
        BigDecimal left = request.getBalance() == null ? BigDecimal.ZERO : request.getBalance();
        BigDecimal fixed = request.getFixedRepayAmount();
        BigDecimal each = fixed != null && fixed.signum() > 0 ? fixed
                : left.divide(BigDecimal.valueOf(dates.size()), request.getAmountScale(), RoundingMode.valueOf(request.getAmountRound()));
        for (int i = 0; i < dates.size() && left.signum() > 0; i++) {
            BigDecimal amount = i == dates.size() - 1 ? left : each.min(left);
            plan.add(node(dates.get(i), amount));
            left = left.subtract(amount);
        }
        return plan;
    }

    /** The plan of an initialised loan row: from its loan date to its expiry, by its repayment scheme. */
    public List<PlanCallResult> callPlan(RepayPlanRequest request) {
        RepayPlanCallRequest call = new RepayPlanCallRequest().setBeginDate(request.getLoanDate())
                .setEndDate(request.getExpiredate()).setRepayWay(request.getRepayWay()).setBalance(request.getLoanAmount());
        DynamicObject scheme = request.getRepayScheme();
        if (scheme != null) {
            scheme = BusinessDataServiceHelper.loadSingleFromCache(scheme.getPkValue(), "cfm_repayagingcheme");
            RepaySchemeInfo info = new RepaySchemeInfo();
            info.setRepayScheme(RepaySchemeEnum.trans2RepaySchemeEnum(scheme.getString("period")));
            info.setRepayMonths(ListUtils.strToIntList(scheme.getString("month")));
            if (EmptyUtil.isNotBlank(scheme.getString("day"))) {
                info.setRepayDay(Integer.parseInt(scheme.getString("day").trim()));
            }
            if (EmptyUtil.isNotBlank(scheme.getString("offetday"))) {
                info.setOffetDay(Integer.parseInt(scheme.getString("offetday").trim()));
            }
            info.setRepayMonthSettle(scheme.getBoolean("drawmonthsettle"));
            call.setSchemeInfo(info);
        }
        if (request.getCurrency() != null) {
            call.setAmountScale(request.getCurrency().getInt("amtprecision"));
        }
        return createPlan(call);
    }
}
