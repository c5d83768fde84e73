/* Stand-in for the treasury base library's day-count bases (stored value = constant name); TermHelper does the counting. */
package kd.tmc.fbp.common.enums;

public enum BasisEnum {
    Actual_365("实际天数/365"), Actual_360("实际天数/360"), Actual_Actual("实际天数/实际天数"),
    Thirty_360("30/360"), Bus_252("工作日/252");

    private final String name;

    BasisEnum(String name) {
        this.name = name;
    }

    public String getValue() {
        return name();
    }

    public String getName() {
        return name;
    }

    public static BasisEnum getEnum(String value) {
        for (BasisEnum e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
