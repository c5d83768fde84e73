/* Stand-in for the treasury base library's interest settlement modes (stored value = constant name). */
package kd.tmc.fbp.common.enums;

public enum SettleIntModeEnum {
    gdpljx, lsbq, ykx;

    public String getValue() {
        return name();
    }

    /** Interest settled on the dates of a settlement scheme. */
    public static boolean isGdpljx(String value) {
        return gdpljx.name().equals(value);
    }

    /** Interest settled together with each principal repayment. */
    public static boolean isLsbq(String value) {
        return lsbq.name().equals(value);
    }

    /** Interest of the whole term deducted up front. */
    public static boolean isYkx(String value) {
        return ykx.name().equals(value);
    }
}
