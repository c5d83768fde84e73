/* Stand-in for the treasury base library's signs of a rate spread. */
package kd.tmc.fbp.common.enums;

public enum RateSignEnum {
    ADD("+"), SUBTRACT("-");

    private final String value;

    RateSignEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isAdd(String value) {
        return ADD.value.equals(value);
    }
}
