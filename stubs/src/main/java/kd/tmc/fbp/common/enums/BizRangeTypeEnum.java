/* Stand-in for the treasury base library's business ranges of an entity map. */
package kd.tmc.fbp.common.enums;

public enum BizRangeTypeEnum {
    NONEBOTP("nonebotp");

    private final String value;

    BizRangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
