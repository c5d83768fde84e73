/*
 * Wraps the inherited parameter lookups so callers pass only an org id and key, with the
 * application id always fixed to the CFM app. It adds two conversions on top: splitting a
 * comma-separated string parameter into a set, and turning a parameter value into a BigDecimal.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;

import org.apache.commons.lang3.StringUtils;

public class CfmSysParamHelper extends TmcParameterHelper {

    /**
     * 获取传参业务单元下的参数
     *
     * @param orgId
     * @param key
     */
    public static boolean getAppBoolParameter(long orgId, String key) {
        return getAppBoolParameter(TmcAppEnum.CFM.getId(), orgId, key);
    }

    /**
     * 获取传参业务单元下的参数
     *
     * @param orgId
     * @param key
     */
    public static int getAppIntParameter(long orgId, String key) {
        return getAppIntParameter(TmcAppEnum.CFM.getId(), orgId, key);
    }

    public static String getAppStringParameter(long orgId, String key) {
        return getAppStringParameter(TmcAppEnum.CFM.getId(), orgId, key);
    }

    public static Set<String> getParameterComboxs(long orgId, String key) {
        return getParameterComboxs(TmcAppEnum.CFM.getId(), orgId, key);
    }

    /**
     * The value is split on commas, and blank pieces and duplicates are dropped, so "a,,b,a" gives
     * {a, b}. A null parameter yields an empty set rather than null.
     */
    public static Set<String> getParameterComboxs(String appId, long orgId, String key) {
        Object value = getAppStringParameter(appId, orgId, key);
        if (value == null) {
            return new HashSet<>();
        }
        return Arrays.stream(((String) value).split(",")).filter(StringUtils::isNotBlank).collect(Collectors.toSet());

    }

    /**
     * Integer values convert exactly, and String values are parsed, so a non-numeric string throws
     * NumberFormatException.
     */
    public static BigDecimal getAppBigDecimalParameter(long orgId, String key) {
        Object para = getAppParameter(TmcAppEnum.CFM.getId(), orgId, key);
        if (para instanceof Integer)
            return BigDecimal.valueOf((int) para);
        else if (para instanceof String)
            return new BigDecimal(para.toString());
        // Any other value, including null, goes through the cast, so null comes back as null.
        return (BigDecimal) para;
    }


}
