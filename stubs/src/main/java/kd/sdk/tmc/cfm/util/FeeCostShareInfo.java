/* Stand-in for the extension SDK's one period of a fee amortisation schedule: the same period as the base library's. */
package kd.sdk.tmc.cfm.util;

import kd.tmc.fbp.common.bean.CostShareInfo;

public class FeeCostShareInfo extends CostShareInfo {
}
