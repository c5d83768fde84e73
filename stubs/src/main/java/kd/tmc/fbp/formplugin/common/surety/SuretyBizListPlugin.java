/* Stand-in for the treasury base library's base of bill lists with surety (deposit) operations. */
package kd.tmc.fbp.formplugin.common.surety;

import java.util.ArrayList;
import java.util.List;

import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public abstract class SuretyBizListPlugin extends AbstractTmcBillBaseList {

    public boolean checkBeforeSurety() {
        return getSelectedId() != null;
    }

    protected boolean isViewSuretyRelease() {
        return false;
    }

    protected List<Long> getDebitIds() {
        return new ArrayList<>(getSelectedIdList());
    }
}
