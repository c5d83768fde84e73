/* Stand-in for the treasury base library's application parameter helper, over the host's parameter service. */
package kd.tmc.fbp.common.helper;

import java.util.Collections;
import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class TmcParameterHelper {

    public static Object getAppParameter(String appId, Long orgId, String key) {
        Map<String, Map<String, Object>> byOrg = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(
                new AppParam(appId, "08", orgId, null), Collections.singletonList(orgId));
        Map<String, Object> params = byOrg.get(String.valueOf(orgId));
        return params == null ? null : params.get(key);
    }

    public static boolean getAppBoolParameter(String appId, Long orgId, String key) {
        Object value = getAppParameter(appId, orgId, key);
        return value instanceof Boolean ? (Boolean) value
                : value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public static int getAppIntParameter(String appId, Long orgId, String key) {
        Object value = getAppParameter(appId, orgId, key);
        return value instanceof Number ? ((Number) value).intValue()
                : value == null || value.toString().trim().isEmpty() ? 0 : Integer.parseInt(value.toString().trim());
    }

    public static String getAppStringParameter(String appId, Long orgId, String key) {
        Object value = getAppParameter(appId, orgId, key);
        return value == null ? null : value.toString();
    }
}
