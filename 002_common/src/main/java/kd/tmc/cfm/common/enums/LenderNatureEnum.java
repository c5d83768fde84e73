/*
 * Lender inside or outside the group, each constant giving its string code through getValue.
 */
package kd.tmc.cfm.common.enums;

/**
 * 放款人性质
 */
public enum LenderNatureEnum {
    // 集团内
    INGROUP("ingroup"),
    // 集团外
    OUTGROUP("outgroup");

    private final String value;

    LenderNatureEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
