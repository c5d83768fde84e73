/* Stand-in for the treasury base library's common field keys of base data. */
package kd.tmc.fbp.common.property;

public class TmcBaseDataProp {
}
