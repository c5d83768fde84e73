/* Stand-in for the treasury base library's base of the guarantee link of a bill's credit limit: the guarantee fields follow the chosen limit. */
package kd.tmc.fbp.formplugin.common.guaranteeuse;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class CreditLimitLinkGuaranteePlugin extends AbstractBillPlugIn {

    protected void setEnable() {
    }
}
