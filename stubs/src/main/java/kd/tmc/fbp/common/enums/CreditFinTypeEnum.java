/* Stand-in for the treasury base library's kinds of financing party of a credit limit. */
package kd.tmc.fbp.common.enums;

public enum CreditFinTypeEnum {
    ORG("org"), FINORG("finorg"), BIZPARTNER("bizpartner");

    private final String value;

    CreditFinTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
