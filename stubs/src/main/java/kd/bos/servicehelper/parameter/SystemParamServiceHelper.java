/* Stand-in for the host platform's application parameters, from the stored "bos_sysparam" objects
   (fields appid, org (id), param, value). */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class SystemParamServiceHelper {

    /** Parameters of the app by organisation id (as text); an organisation without any gets an empty map. */
    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrgFromCache(AppParam appParam, List<Long> orgIds) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (Long orgId : orgIds) {
            Map<String, Object> params = new HashMap<>();
            QFilter f = new QFilter("appid", "=", appParam.getAppId()).and("org", "=", orgId);
            for (DynamicObject row : Store.query("bos_sysparam", "param, value", new QFilter[] {f}, null, -1)) {
                params.put(row.getString("param"), row.get("value"));
            }
            result.put(String.valueOf(orgId), params);
        }
        return result;
    }
}
