/* Stand-in for the treasury base library's system status helper: the standard exchange rate table of an organisation. */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SystemStatusCtrolHelper {

    public static DynamicObject getStandardExRateTable(Long orgId) {
        Long tableId = TmcBusinessBaseHelper.getExchageTableId(orgId);
        return tableId == 0L ? null : BusinessDataServiceHelper.loadSingleFromCache(tableId, "bd_exratetable");
    }
}
