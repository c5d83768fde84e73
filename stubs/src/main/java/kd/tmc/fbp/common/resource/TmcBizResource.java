/* Stand-in for the treasury base library's business messages. */
package kd.tmc.fbp.common.resource;

import kd.bos.dataentity.resource.ResManager;

public class TmcBizResource {
    public String checkAmountMaxValue(String fieldName) {
        return String.format(ResManager.loadKDString("%s超出最大金额。", "TmcBizResource_0", "tmc-fbp-common"), fieldName);
    }
}
