/*
 * Defines the four accounting confirmation states, each pairing a stored string value with a label
 * bridge that loads the localized name. getName resolves a value through getByValue, and each isX
 * helper tests for one state.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 核算状态
 */
public enum ConfirmStatusEnum {

    REGISTRYING("registrying", new MultiLangEnumBridge("登记中", "ConfirmStatusEnum_0", "tmc-cfm-common")),
    WAITCONFIRM("waitconfirm", new MultiLangEnumBridge("待确认", "ConfirmStatusEnum_1", "tmc-cfm-common")),
    YETCONFIRM("yetconfirm", new MultiLangEnumBridge("已确认", "ConfirmStatusEnum_2", "tmc-cfm-common")),
    YETRETURN("yetreturn", new MultiLangEnumBridge("已退回", "ConfirmStatusEnum_3", "tmc-cfm-common"));

    private String value;
    private MultiLangEnumBridge bridge;

    ConfirmStatusEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    /**
     * Scans the constants in order and returns the first whose value equals the argument. Unknown
     * or null values give null, since equals runs on the constant's value.
     */
    public static ConfirmStatusEnum getByValue(String value) {
        return Arrays.stream(values()).filter(e -> e.getValue().equals(value)).findFirst().orElse(null);
    }

    public static String getName(String value) {
        ConfirmStatusEnum statusEnum = getByValue(value);
        // An unknown value yields an empty string rather than null.
        return statusEnum != null ? statusEnum.getBridge().loadKDString() : "";
    }

    /**
     * Compares from the constant side, so a null value returns false here and in the three helpers
     * below.
     */
    public static boolean isRegistrying(String value) {
        return REGISTRYING.value.equals(value);
    }

    public static boolean isWaitconfirm(String value) {
        return WAITCONFIRM.value.equals(value);
    }

    public static boolean isYetconfirm(String value) {
        return YETCONFIRM.value.equals(value);
    }

    public static boolean isYetreturn(String value) {
        return YETRETURN.value.equals(value);
    }

}
