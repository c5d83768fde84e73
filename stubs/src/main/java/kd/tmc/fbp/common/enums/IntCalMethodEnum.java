/* Stand-in for the treasury base library's interest calculation methods (stored value = constant name). */
package kd.tmc.fbp.common.enums;

public enum IntCalMethodEnum {
    /** Rows split at every rate or principal change, summed unrounded; only the total is rounded. */
    totalcallint("累计计息"),
    /** Rows split as above, each row rounded; the total is the sum of the rounded rows. */
    periodcallint("分段计息"),
    /** The whole period as one row, at the rate and principal in force on its first day. */
    onecallint("一次计息"),
    /** Compound: interest of earlier rows (and of earlier periods) bears interest too. */
    compcallint("复式计息");

    private final String name;

    IntCalMethodEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return name();
    }

    public static boolean isCompcallint(String value) {
        return compcallint.name().equals(value);
    }
}
