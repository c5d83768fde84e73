/*
 * Runs the normal loan interest calculation and then fills SOFR-specific fields on each interest
 * detail: an observation offset of one day and begin and end confirmation dates derived from the
 * bill's work calendar and rate-reset day count. The shared calculator holds no per-call state, so
 * one static instance serves every call. Details are left unchanged when the bill has no work
 * calendar collection.
 */
package kd.tmc.cfm.common.service.calcint;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.cfm.common.bean.InterestCalcParam;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * Sofr贷款利息计息处理
 */
public class LoanBillCalcSofrIntHandle {

    private static final LoanBillCalcNormalIntHandle calcIntHandle = new LoanBillCalcNormalIntHandle();

    public IntBillExtInfo callLoanInt(DynamicObject loanBill, InterestCalcParam calcParam) {

        IntBillExtInfo intBillExt = calcIntHandle.callLoanInt(loanBill, calcParam);

        if (intBillExt == null){
            return null;
        }
        //更新利息明细上的观察偏移天数和开始、结束确认日期
        updateComfirmDate(loanBill, intBillExt.getExtDetails());

        return intBillExt;
    }

    private void updateComfirmDate(DynamicObject loanBill, List<IntBillDetailExtInfo> extDetails) {
        DynamicObjectCollection workCalendars = loanBill.getDynamicObjectCollection("workcalendar");
        if (workCalendars == null) {
            return;
        }
        // The calendar map is built only for the span from the earliest detail begin to the latest
        // detail end.
        Map<Date, Boolean> workCalendarMap = getWorkCalendarMap(extDetails, workCalendars);
        int rateResetDays = CfmBillCommonHelper.getSofrDiffDays(loanBill);
        int size = extDetails.size();
        IntBillDetailExtInfo detail;
        for (int i = 0; i < size; i++) {
            detail = extDetails.get(i);
            detail.setObserveOffsetDay(1);
            detail.setBeginConfirmDate(
                CfmRateAdjustHelper.getConfirmDateByRateRestDays(workCalendarMap, rateResetDays, detail.getBeginDate()));
            // The end confirmation date is counted from the day after the detail ends, since the
            // detail's end date is the last day that earns interest.
            Date endDate = DateUtils.getNextDay(detail.getEndDate(), 1);
            detail.setEndConfirmDate(
                CfmRateAdjustHelper.getConfirmDateByRateRestDays(workCalendarMap, rateResetDays, endDate));
        }
    }

    public Map<Date, Boolean> getWorkCalendarMap(List<IntBillDetailExtInfo> extDetails, DynamicObjectCollection workCalendars) {
        // Both calls to get() need at least one detail, as an empty stream would throw.
        Date maxEndDate = extDetails.stream().map(IntBillDetailInfo::getEndDate).max(Date::compareTo).get();
        Date minBeginDate = extDetails.stream().map(IntBillDetailInfo::getBeginDate).min(Date::compareTo).get();
        return CfmRateAdjustHelper.getWorkCalendarMap(workCalendars, minBeginDate, maxEndDate);
    }
}
