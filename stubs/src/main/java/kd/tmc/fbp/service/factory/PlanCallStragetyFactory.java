/* Stand-in for the treasury base library's plan strategies: principal repayment plan and interest settlement plan. */
package kd.tmc.fbp.service.factory;

import kd.tmc.fbp.service.inst.plan.IntPlanCallStragety;
import kd.tmc.fbp.service.inst.plan.RepayPlanCallStragety;

public class PlanCallStragetyFactory {

    public static RepayPlanCallStragety createRepayPlanCallStragety() {
        return new RepayPlanCallStragety();
    }

    public static IntPlanCallStragety createIntPlanCallStragety() {
        return new IntPlanCallStragety();
    }
}
