/* Stand-in for the host platform's permission service. A user has every organisation unless the store
   holds "perm_userorg" objects (fields user, org: ids) for the user; then just those. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    /**
     * Only the user counts in this stub; the platform also checks view, app, entity and item.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewNumber, String appId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : Store.query("perm_userorg", "org", new QFilter[] {new QFilter("user", "=", userId)}, null, -1)) {
            orgs.add(row.getLong("org"));
        }
        return new HasPermOrgResult(orgs.isEmpty(), orgs);
    }
}
