/* Stand-in for the treasury base library's base of the lists of treasury bills. */
package kd.tmc.fbp.formplugin.list;

public abstract class AbstractTmcBillBaseList extends AbstractTmcListPlugin {
}
