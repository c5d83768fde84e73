/* Stand-in for the treasury base library's ways of stepping a cycle over holidays. */
package kd.tmc.fbp.common.enums;

public enum RateCycleWayEnum {
    /** Each cycle date is counted from the previous, working-day adjusted, date. */
    FixCycle("fixcycle"),
    /** Each cycle date is counted from the first date; adjustment does not move later dates. */
    FixDate("fixdate");

    private final String value;

    RateCycleWayEnum(String value) {
        this.value = value;
    }

    public static RateCycleWayEnum getEnumByValue(String value) {
        for (RateCycleWayEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
