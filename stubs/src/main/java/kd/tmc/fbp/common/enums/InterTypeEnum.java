/* Stand-in for the treasury base library's interest categories of a detail row (stored value = constant name). */
package kd.tmc.fbp.common.enums;

public enum InterTypeEnum {
    normal, extend, overdue;

    public String getValue() {
        return name();
    }
}
