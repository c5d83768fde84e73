/* Stand-in for the treasury base library's states of a guarantee use. */
package kd.tmc.fbp.common.enums;

public enum GuaUseStatusEnum {
    GUARANTEEING("guaranteeing"), SETTLED("settled"), RELIEVED("relieved");

    private final String value;

    GuaUseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
