/*
 * Holds single-letter codes for rate-adjustment cycle units, from day to year, each paired with a
 * localized label. getByValue resolves a code to its constant, and getName builds on that lookup.
 */
package kd.tmc.cfm.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * kd.tmc.cfm.common.enums
 *
 */
public enum RateAdjustCycleTypeEnum {

    /**
     * The resource keys do not follow declaration order (D uses _2, W uses _0), so match labels by
     * key, not by position.
     */
    D("D",new MultiLangEnumBridge("天","RateAdjustCycleTypeEnum_2","tmc-cfm-common")),
    W("W",new MultiLangEnumBridge("周","RateAdjustCycleTypeEnum_0","tmc-cfm-common")),
    M("M",new MultiLangEnumBridge("月","RateAdjustCycleTypeEnum_1","tmc-cfm-common")),
    S("S",new MultiLangEnumBridge("季","RateAdjustCycleTypeEnum_3","tmc-cfm-common")),
    H("H",new MultiLangEnumBridge("半年","RateAdjustCycleTypeEnum_4","tmc-cfm-common")),
    Y("Y",new MultiLangEnumBridge("年","RateAdjustCycleTypeEnum_5","tmc-cfm-common")),;

    private RateAdjustCycleTypeEnum(String value,MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    private String value;
    private MultiLangEnumBridge bridge;

    public String getValue() {
        return value;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    /**
     * An unknown or null code gives an empty string rather than null. For example, "M" yields the
     * month label, while "X" yields "".
     */
    public static String getName(String value) {
        RateAdjustCycleTypeEnum intWayEnum = getByValue(value);
        return intWayEnum != null ? intWayEnum.getBridge().loadKDString() : "";
    }

    /**
     * Does a linear, case-sensitive scan of all six constants, so "m" matches nothing and the
     * method returns null.
     */
    public static RateAdjustCycleTypeEnum getByValue(String value) {
        return Arrays.stream(RateAdjustCycleTypeEnum.values()).filter(e -> e.getValue().equals(value)).findFirst().orElse(null);
    }

    /**
     * Only the day, week and month units have tests. The season, half-year and year units must be
     * compared through getValue or getByValue.
     */
    public static boolean isDay(String value) {
        return D.value.equals(value);
    }

    public static boolean isWeek(String value) {
        return W.value.equals(value);
    }

    public static boolean isMonth(String value) {
        return M.value.equals(value);
    }
}
