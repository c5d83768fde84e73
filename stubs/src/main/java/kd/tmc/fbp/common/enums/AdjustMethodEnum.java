/* Stand-in for the treasury base library's working-day adjustments of a date. */
package kd.tmc.fbp.common.enums;

public enum AdjustMethodEnum {
    no_adjust("no_adjust"), ad_forward("ad_forward"), ad_backward("ad_backward");

    private final String value;

    AdjustMethodEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static AdjustMethodEnum getEnumByValue(String value) {
        for (AdjustMethodEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return no_adjust;
    }

    public static boolean isNoAdjust(String value) {
        return value == null || value.isEmpty() || no_adjust.value.equals(value);
    }
}
