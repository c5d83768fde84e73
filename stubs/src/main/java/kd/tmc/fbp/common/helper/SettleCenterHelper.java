/* Stand-in for the treasury base library's settlement centre helper: centres are "bos_org" objects with "issettlecenter" set. */
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SettleCenterHelper {

    /** Ids of the settlement centres the current user may use for the entity. */
    public static Set<Long> hasPermissionSettleCenter(String appId, String entityName, String permItem) {
        Long userId = RequestContext.get().getCurrUserId();
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org", "id", new QFilter[]{new QFilter("issettlecenter", "=", true)})) {
            if (TmcOrgDataHelper.hasPermission(appId, userId, row.getLong("id"), entityName, permItem)) {
                ids.add(row.getLong("id"));
            }
        }
        return ids;
    }
}
