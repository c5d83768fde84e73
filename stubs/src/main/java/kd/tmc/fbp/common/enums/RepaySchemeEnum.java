/*
 * Stand-in for the treasury base library's plan cycles: fixed calendar months and day (year..month),
 * cycles counted from the start date (toyear..tomonth), one date at the end, or dates entered by hand.
 */
package kd.tmc.fbp.common.enums;

public enum RepaySchemeEnum {
    year("year", "1", 12), halfyear("halfyear", "2", 6), quarter("quarter", "3", 3), month("month", "4", 1),
    toyear("toyear", "5", 12), tohalfyear("tohalfyear", "8", 6), toquarter("toquarter", "7", 3), tomonth("tomonth", "6", 1),
    endinterest("endinterest", null, 0), custom("custom", null, 0);

    private final String value;
    /** The period value of a repayment scheme (cfm_repayagingcheme.period) that maps to this cycle. */
    private final String period;
    private final int months;

    RepaySchemeEnum(String value, String period, int months) {
        this.value = value;
        this.period = period;
        this.months = months;
    }

    public String getValue() {
        return value;
    }

    /** Months between two dates of the cycle (0: no cycle). */
    public int getMonths() {
        return months;
    }

    public static RepaySchemeEnum getByValue(String value) {
        for (RepaySchemeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }

    public static RepaySchemeEnum trans2RepaySchemeEnum(String period) {
        for (RepaySchemeEnum e : values()) {
            if (e.period != null && e.period.equals(period)) {
                return e;
            }
        }
        return null;
    }

    public static boolean isToCycle(String value) {
        return toyear.value.equals(value) || tohalfyear.value.equals(value) || toquarter.value.equals(value)
                || tomonth.value.equals(value);
    }
}
