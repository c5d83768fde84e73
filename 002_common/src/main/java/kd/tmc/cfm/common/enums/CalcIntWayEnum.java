/*
 * Two interest calculation methods keyed by stored strings, with lookups to the constant or its
 * localized label and a check for each method.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @variable 计息方式
 */
public enum  CalcIntWayEnum {
    FORWARD("forward",new MultiLangEnumBridge("前瞻法", "CalcIntWayEnum_0", "tmc-cfm-common")),
    POSTPOSITION("postposition", new MultiLangEnumBridge("后顾后置法", "CalcIntWayEnum_1", "tmc-cfm-common"));

    private String value;
    private MultiLangEnumBridge bridge;

    CalcIntWayEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * An unrecognised value gives null rather than an empty string, the same as BondTypeEnum.
     */
    public static String getName(String value) {
        CalcIntWayEnum intWayEnum = ofValue(value);
        return intWayEnum != null ? intWayEnum.getName() : null;
    }

    /**
     * Returns the first constant whose value equals the input; a null input matches nothing and
     * returns null.
     */
    public static CalcIntWayEnum ofValue(String value) {
        return Arrays.stream(CalcIntWayEnum.values()).filter(e -> e.getValue().equals(value)).findFirst().orElse(null);
    }

    /**
     * The comparison runs on the constant's value, so a null input returns false without throwing.
     */
    public static boolean isForward(String value) {
        return FORWARD.value.equals(value);
    }

    public static boolean isPostposition(String value) {
        return POSTPOSITION.value.equals(value);
    }
}
