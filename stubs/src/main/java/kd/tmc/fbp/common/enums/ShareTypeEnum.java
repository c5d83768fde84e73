/* Stand-in for the treasury base library's fee share methods. */
package kd.tmc.fbp.common.enums;

public enum ShareTypeEnum {
    STRAIGHT("straight"), INTEREST("interest");

    private final String value;

    ShareTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isStraight(String value) {
        return STRAIGHT.value.equals(value);
    }

    public static boolean isInterest(String value) {
        return INTEREST.value.equals(value);
    }
}
