/* Stand-in for the treasury base library's interest calculation strategy of a repayment way. */
package kd.tmc.fbp.service.inst.interest;

import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;

public interface IIntCallStragety {

    /** The interest of the request's bill over its period, or null when the period has no interest day. */
    IntBillInfo callInt(IntCalRequest request);
}
