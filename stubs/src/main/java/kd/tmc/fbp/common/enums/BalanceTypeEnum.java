/* Stand-in for the treasury base library's kinds of account balance. */
package kd.tmc.fbp.common.enums;

public enum BalanceTypeEnum {
    BALANCE("balance");

    private final String value;

    BalanceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
