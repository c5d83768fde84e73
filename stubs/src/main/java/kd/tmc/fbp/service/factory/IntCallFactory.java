/* Stand-in for the treasury base library's choice of interest strategy by repayment way. */
package kd.tmc.fbp.service.factory;

import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.service.inst.interest.DebxIntCallStragety;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;
import kd.tmc.fbp.service.inst.interest.IntCallStragety;

public class IntCallFactory {

    /** Equal instalments (debx) are amortised per period; every other way is day-counted interest. */
    public static IIntCallStragety getInstance(RepaymentWayEnum repayWay) {
        return repayWay == RepaymentWayEnum.debx ? new DebxIntCallStragety() : new IntCallStragety();
    }
}
