/* Stand-in for the treasury base library's BalanceUpdateInfo bean. */
package kd.tmc.fbp.common.bean;

public class BalanceUpdateInfo {
}
