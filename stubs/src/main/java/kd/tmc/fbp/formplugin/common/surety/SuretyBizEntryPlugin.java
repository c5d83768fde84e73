/* Stand-in for the treasury base library's base of a bill's surety entry tab. */
package kd.tmc.fbp.formplugin.common.surety;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class SuretyBizEntryPlugin extends AbstractBillPlugIn {

    protected Long getSuretySrcbillid() {
        return (Long) getModel().getDataEntity().getPkValue();
    }
}
