/*
 * Stand-in for the treasury base library's guarantee ways. A guarantee contract stores the value,
 * a bill stores the number value; multi-select fields hold them as ",a,b,".
 */
package kd.tmc.fbp.common.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum GuaranteeWayEnum {
    NONE("none", "7"), ENSURE("ensure", "2"), MORTGAGE("mortgage", "4"), PLEDGE("pledge", "5"), ALL("9", "all");

    private final String value;
    private final String numberValue;

    GuaranteeWayEnum(String value, String numberValue) {
        this.value = value;
        this.numberValue = numberValue;
    }

    public String getNumberValue() {
        return numberValue;
    }

    public static String exchangeValueToNumberValue(String value) {
        for (GuaranteeWayEnum e : values()) {
            if (e.value.equals(value)) {
                return e.numberValue;
            }
        }
        return value;
    }

    /** True when "all" was just ticked in a multi-select. */
    public static boolean isAllNumValueSelect(String newValue, String oldValue) {
        return split(newValue).contains(ALL.numberValue) && !split(oldValue).contains(ALL.numberValue);
    }

    /** Every real guarantee way (and "all"), as a multi-select value. */
    public static String genAllGuaranteeWayNumValues() {
        return Arrays.stream(values()).filter(e -> e != NONE).map(e -> e.numberValue)
                .collect(Collectors.joining(",", ",", ","));
    }

    private static List<String> split(String multi) {
        return multi == null ? List.of() : Arrays.asList(multi.split(","));
    }
}
