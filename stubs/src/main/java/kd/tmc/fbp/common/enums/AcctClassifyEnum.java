/* Stand-in for the treasury base library's bank account classes. */
package kd.tmc.fbp.common.enums;

public enum AcctClassifyEnum {
    INNER_ACCOUNT("inner");

    private final String value;

    AcctClassifyEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
