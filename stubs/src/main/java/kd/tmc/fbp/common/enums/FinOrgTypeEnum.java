/* Stand-in for the treasury base library's financial institution types (type value and type number). */
package kd.tmc.fbp.common.enums;

public enum FinOrgTypeEnum {
    BANK("0", "FI-001"),
    FINCOMP("1", "FI-002");

    private final String value;
    private final String number;

    FinOrgTypeEnum(String value, String number) {
        this.value = value;
        this.number = number;
    }

    public String getValue() {
        return value;
    }

    public String getNumber() {
        return number;
    }
}
