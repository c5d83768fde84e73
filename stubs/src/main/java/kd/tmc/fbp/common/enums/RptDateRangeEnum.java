/* Stand-in for the treasury base library's report date ranges. */
package kd.tmc.fbp.common.enums;

public enum RptDateRangeEnum {
    CUSTOM("custom");

    private final String value;

    RptDateRangeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
