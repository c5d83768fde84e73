/* Stand-in for the treasury base library's parameter of how plan dates move off non-working days. */
package kd.tmc.fbp.common.model.interest;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.RateCycleWayEnum;

public class WorkCalendarAdjustParam {
    private DynamicObjectCollection workCalendars;
    private AdjustMethodEnum adjustMethod;
    private RateCycleWayEnum rateCycleWay;

    public static WorkCalendarAdjustParam build(DynamicObjectCollection workCalendars, AdjustMethodEnum adjustMethod) {
        WorkCalendarAdjustParam param = new WorkCalendarAdjustParam();
        param.workCalendars = workCalendars;
        param.adjustMethod = adjustMethod;
        return param;
    }

    /** The rule given by its stored value; an empty rule means no adjustment. */
    public static WorkCalendarAdjustParam build(DynamicObjectCollection workCalendars, String adjustRule) {
        return build(workCalendars, AdjustMethodEnum.getEnumByValue(adjustRule));
    }

    public DynamicObjectCollection getWorkCalendars() {
        return workCalendars;
    }

    public AdjustMethodEnum getAdjustMethod() {
        return adjustMethod;
    }

    public RateCycleWayEnum getRateCycleWay() {
        return rateCycleWay;
    }

    public WorkCalendarAdjustParam setRateCycleWay(RateCycleWayEnum rateCycleWay) {
        this.rateCycleWay = rateCycleWay;
        return this;
    }

    /** Dates can move only with a rule other than no_adjust and at least one work calendar. */
    public boolean isCanAdjust() {
        return adjustMethod != null && adjustMethod != AdjustMethodEnum.no_adjust
                && workCalendars != null && !workCalendars.isEmpty();
    }
}
