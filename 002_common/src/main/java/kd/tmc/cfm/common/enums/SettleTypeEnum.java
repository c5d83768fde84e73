/*
 * Its single constant JX carries the code loanint, which getValue returns.
 */
package kd.tmc.cfm.common.enums;

/**
 * 结息类型
 */
public enum SettleTypeEnum {
    // 结息
    JX("loanint");

    private final String value;

    SettleTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
