/* Stand-in for the treasury base library's interest bill categories. */
package kd.tmc.fbp.common.enums;

public enum InterestbillctgEnum {
    PAYINTERST("payinterst"), PAYPRINANDINTE("payprinandinte"), PREPAYINT("prepayint");

    private final String value;

    InterestbillctgEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isPrePayint(String value) {
        return PREPAYINT.value.equals(value);
    }
}
