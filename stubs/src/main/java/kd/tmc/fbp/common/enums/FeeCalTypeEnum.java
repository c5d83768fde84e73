/* Stand-in for the treasury base library's fee calculation types. */
package kd.tmc.fbp.common.enums;

public enum FeeCalTypeEnum {
    ratio("ratio");

    private final String value;

    FeeCalTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
