/* Stand-in for the treasury base library's common field keys of bills. */
package kd.tmc.fbp.common.property;

public class TmcBillDataProp {
    public static final String DATASOURCE = "datasource";
}
